/*
 * Static shortcuts for showing HytDialog prompts. Every overload funnels into the eight-argument
 * show, which builds the dialog, applies title, title visibility, message and both buttons in
 * order, then displays it. The simple prompts pass a null negative listener, so only the confirm
 * button is set up, and that button's listener dismisses the dialog.
 */
package info.cd120.module_hx.dialog;

import android.content.Context;
import android.content.DialogInterface;

public class HytDialogUtilities {

    /**
     * Titled prompt with one confirm button whose only action is to close the dialog.
     */
    public static void gently(Context context,String message){
        show(context,"温馨提示",true,message,"确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, "",null);
    }

    /**
     * Same as gently, but the title view is hidden with an empty title string.
     */
    public static void gentlyWithNonTitle(Context context,String message){
        show(context,"",false,message,"确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, "",null);
    }

    /**
     * Single-button form: the title is shown and the negative button is skipped because its
     * listener is null.
     */
    public static void show(Context context,String title, String content, String positive, DialogInterface.OnClickListener positiveClick){
        show(context,title,true,content, positive, positiveClick,"",null);
    }

    public static void show(Context context,String title, String content, String positive, DialogInterface.OnClickListener positiveClick,String negative, DialogInterface.OnClickListener negativeClick){
        show(context,title,true,content, positive, positiveClick,negative,negativeClick);
    }

    /**
     * The order doesn't matter for correctness since each setter touches a separate view. A null
     * listener for either button leaves that button unconfigured.
     */
    public static void show(Context context,String title,boolean showTitle, String content, String positive, DialogInterface.OnClickListener positiveClick,String negative, DialogInterface.OnClickListener negativeClick){
        new HytDialog(context)
                .title(title)
                .showTitle(showTitle)
                .message(content)
                .positive(positive,positiveClick)
                .negative(negative,negativeClick)
                .show();
    }
}
