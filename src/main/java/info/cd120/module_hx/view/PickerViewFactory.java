/*
 * Builds an OptionsPickerView with fixed colours, text sizes and row spacing, then loads the given
 * list as its options and returns it without showing it.
 */
package info.cd120.module_hx.view;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import info.cd120.module_hx.R;

import java.util.List;

public class PickerViewFactory {
    public static <T> OptionsPickerView<T> create(Context context, List<T> datas, OnOptionsSelectListener selectListener) {
        PickerOptions options = new PickerOptions(1);
        options.context = context;
        options.textColorCancel = ContextCompat.getColor(context, R.color.hx_c6a);
        // One size covers both the cancel and confirm buttons.
        options.textSizeSubmitCancel = 14;
        options.textColorConfirm = ContextCompat.getColor(context, R.color.colorPrimary);
        // The caller learns which item was chosen through this listener.
        options.optionsSelectListener = selectListener;
        // Rows are spaced at 2.5 times the text height.
        options.lineSpacingMultiplier = 2.5F;
        options.textColorCenter = ContextCompat.getColor(context, R.color.colorPrimary);
        options.textColorOut = ContextCompat.getColor(context, R.color.hx_c6a);
        options.textSizeContent = 15;
        OptionsPickerView<T> pickerView = new OptionsPickerView<>(options);
        // The list goes in after construction, so the picker already has its styling when the
        // options are set.
        pickerView.setPicker(datas);
        return pickerView;
    }
}
