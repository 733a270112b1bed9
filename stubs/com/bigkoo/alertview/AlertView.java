// Stand-in for Android-AlertView's AlertView: a dialog of the title, the other items and a cancel
// button; the listener gets the tapped item's index. This module passes no message and no
// destructive items.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

public class AlertView {
    public enum Style { ActionSheet }

    private final AlertDialog.Builder mBuilder;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener) {
        mBuilder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(others, (dialog, which) -> listener.onItemClick(this, which))
                .setNegativeButton(cancel, null);
    }

    public void show() {
        mBuilder.show();
    }
}
