// Stand-in for Android-PickerView's OptionsPickerView: a one-column choice dialog over the given
// list; confirm hands the chosen index to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> {
    private final PickerOptions mOptions;
    private CharSequence[] mItems;
    private int mSelected;

    public OptionsPickerView(PickerOptions options) {
        mOptions = options;
    }

    public void setPicker(List<T> items) {
        mItems = new CharSequence[items.size()];
        for (int i = 0; i < mItems.length; i++) {
            mItems[i] = String.valueOf(items.get(i));
        }
    }

    /**
     * Applies only the button colours; the library also uses the text colours, sizes and line
     * spacing.
     */
    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(mOptions.context)
                .setSingleChoiceItems(mItems, mSelected, (d, which) -> mSelected = which)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> mOptions.optionsSelectListener.onOptionsSelect(mSelected, 0, 0, null))
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mOptions.textColorConfirm);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mOptions.textColorCancel);
    }
}
