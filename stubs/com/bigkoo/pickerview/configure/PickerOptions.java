// Stand-in for Android-PickerView's PickerOptions: the settings a picker is built from.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public int textColorConfirm;
    public int textColorCancel;
    public int textSizeSubmitCancel;
    public int textColorCenter;
    public int textColorOut;
    public int textSizeContent;
    public float lineSpacingMultiplier;

    /**
     * Ignores type; the library picks its layout by it.
     */
    public PickerOptions(int type) {
    }
}
