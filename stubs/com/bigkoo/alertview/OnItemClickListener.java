// Stand-in for Android-AlertView's OnItemClickListener: told the tapped item's index, -1 for cancel.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
