/*
 * Shows a confirmation dialog with a fixed title, a cancel button that only dismisses it, and a
 * positive button whose label and click handler come from the caller.
 */
package info.cd120.module_hx.im.utils

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

object DialogUtil {

    /**
     * Overload that supplies "确定" as the positive label.
     */
    fun showAlert(context: Context, content: String, positiveOnClick: DialogInterface.OnClickListener) {
        showAlert(context, content, "确定", positiveOnClick)
    }

    fun showAlert(context: Context, content: String, positiveText: String, positiveOnClick: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage(content)
                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }

        builder.setPositiveButton(positiveText, positiveOnClick)
        builder.show()
    }
}
