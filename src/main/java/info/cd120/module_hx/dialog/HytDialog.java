/*
 * A fixed-width, non-cancelable confirm dialog with a title, a message and up to two buttons,
 * configured through chained setters. The constructor inflates the layout, sets it as the content
 * and looks up the views, so every setter can be called straight away. Because the dialog can't be
 * cancelled with back or an outside touch, a caller normally wires at least one button whose
 * listener dismisses it.
 */
package info.cd120.module_hx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import info.cd120.module_hx.R;
import info.cd120.module_hx.im.utils.UiUtil;

public class HytDialog extends Dialog {
    private View mView;
    private TextView mTitle;
    private TextView mContent;
    private TextView mPositive;
    private TextView mNegative;

    public HytDialog(@NonNull Context context) {
        super(context);
        mView= LayoutInflater.from(context).inflate(R.layout.hyt_dialog, null, false);
        // Width is 280dp converted to pixels; height wraps the content.
        setContentView(mView,new ViewGroup.LayoutParams(UiUtil.INSTANCE.dpToPx(280),ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back and outside touches won't close it, so a button handler must dismiss it.
        setCancelable(false);
        initView();
    }

    /**
     * Must run after setContentView, because findViewById searches the content set there.
     */
    private void initView() {
        mTitle=findViewById(R.id.title);
        mContent=findViewById(R.id.content);
        mPositive=findViewById(R.id.positive);
        mNegative=findViewById(R.id.negative);
    }

    public HytDialog title(CharSequence title){
        mTitle.setText(title);
        return this;
    }

    public HytDialog message(CharSequence message){
        mContent.setText(message);
        return this;
    }

    public HytDialog showTitle(boolean show){
        mTitle.setVisibility(show?View.VISIBLE:View.GONE);
        return this;
    }

    /**
     * With a null listener the button is left as the layout defines it and the text is ignored.
     * Otherwise the button is shown and clicks are forwarded as BUTTON_POSITIVE. The dialog is not
     * dismissed automatically, so the listener must do that itself.
     */
    public HytDialog positive(CharSequence text, DialogInterface.OnClickListener onClickListener){
        if(onClickListener==null)return this;
        mPositive.setVisibility(View.VISIBLE);
        mPositive.setText(text);
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(HytDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        return this;
    }

    /**
     * Same rules as positive, but clicks are reported as BUTTON_NEGATIVE; a null listener leaves
     * the negative button untouched.
     */
    public HytDialog negative(CharSequence text, DialogInterface.OnClickListener onClickListener){
        if(onClickListener==null)return this;
        mNegative.setVisibility(View.VISIBLE);
        mNegative.setText(text);
        mNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(HytDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        return this;
    }
}
