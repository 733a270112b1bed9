// Stand-in for Android-AlertView's OnItemClickListener: told the tapped item's index.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
