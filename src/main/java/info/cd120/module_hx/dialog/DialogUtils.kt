/*
 * Builds and shows a titled alert with two buttons. The cancel button only dismisses the dialog,
 * and the positive button runs the caller's listener. The two overloads differ only in whether the
 * positive label is the default or supplied by the caller.
 */
package info.cd120.module_hx.dialog

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

object DialogUtils {

    fun showAlert(
        context: Context,
        content: String,
        positiveOnClick: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(context)
            .setTitle("温馨提示")
            .setMessage(content)
            .setNegativeButton(
                "取消"
            ) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(
                "确定",
                positiveOnClick
            ).show()
    }

    /**
     * Same as the first overload, but the caller chooses the positive button's label.
     */
    fun showAlert(
        context: Context,
        content: String,
        positiveText: String,
        positiveOnClick: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(context)
            .setTitle("温馨提示")
            .setMessage(content)
            .setNegativeButton(
                "取消"
            ) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(
                positiveText,
                positiveOnClick
            ).show()
    }

}
