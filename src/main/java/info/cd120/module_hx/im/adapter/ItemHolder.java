/*
 * Supplies the body view that ListViewHolder places inside a chat row's content frame.
 */
package info.cd120.module_hx.im.adapter;

import android.view.View;

public interface ItemHolder {
    View getView();
}
