// Stand-in for Android-AlertView's AlertView: a dialog listing the destructive then the other
// items (in either style); the listener gets the tapped item's index, or -1 for cancel.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

public class AlertView {
    public enum Style { ActionSheet, Alert }

    private final AlertDialog.Builder mBuilder;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener) {
        int d = destructive == null ? 0 : destructive.length;
        int o = others == null ? 0 : others.length;
        String[] items = new String[d + o];
        if (d > 0) System.arraycopy(destructive, 0, items, 0, d);
        if (o > 0) System.arraycopy(others, 0, items, d, o);
        mBuilder = new AlertDialog.Builder(context)
                .setTitle(msg == null ? title : title + "\n" + msg)
                .setItems(items, (dialog, which) -> {
                    if (listener != null) listener.onItemClick(this, which);
                });
        if (cancel != null) {
            mBuilder.setNegativeButton(cancel, (dialog, which) -> {
                if (listener != null) listener.onItemClick(this, -1);
            });
        }
    }

    public void show() {
        mBuilder.show();
    }
}
