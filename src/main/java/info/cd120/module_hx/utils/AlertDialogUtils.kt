/*
 * Builds and immediately shows AlertDialog prompts that share the same title text and
 * confirm/cancel labels, and hands button taps to the caller's listeners.
 */
package info.cd120.module_hx.utils

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

object AlertDialogUtils {
    fun showListDialog(
        ctx: Context,
        datas: Array<String>,
        itemClickListener: DialogInterface.OnClickListener
    ): AlertDialog {
        // Unlike the other helpers, this one returns the shown dialog, so the caller can dismiss
        // or inspect it later.
        return AlertDialog.Builder(ctx)
            .setItems(datas, itemClickListener)
            .show()
    }

    /**
     * 显示温馨提示
     */
    fun gentle(ctx: Context, content: String) {
        // The only button just closes the dialog, so the prompt is purely informational.
        AlertDialog.Builder(ctx)
            .setTitle("温馨提示")
            .setMessage(content)
            .setPositiveButton(
                "确定"
            ) { dialog, which -> dialog.dismiss() }
            .show()
    }

    /**
     * 显示温馨提示
     */
    fun gentle(ctx: Context, content: String, click: DialogInterface.OnClickListener) {
        AlertDialog.Builder(ctx)
            .setTitle("温馨提示")
            .setMessage(content)
            .setPositiveButton("确定", click)
            .show()
    }

    /**
     * 展示弹出框
     */
    fun show(
        ctx: Context,
        content: String,
        click: DialogInterface.OnClickListener,
        cancelClick: DialogInterface.OnClickListener? = null
    ) {
        // When cancelClick is null, the cancel button is still shown, and AlertDialog closes the
        // dialog on tap without any callback.
        AlertDialog.Builder(ctx)
            .setTitle("温馨提示")
            .setMessage(content)
            .setPositiveButton("确定", click)
            .setNegativeButton("取消", cancelClick)
            .show()
    }

    /**
     * The confirm button calls SystemUtils.goSetting with the same context and then dismisses the
     * prompt. Cancel only dismisses it.
     */
    fun showPermissionAlert(context: Context, content: String) {
        AlertDialog.Builder(context)
            .setTitle("温馨提示")
            .setMessage(content)
            .setNegativeButton(
                "取消"
            ) { dialog, which -> dialog.dismiss() }
            .setPositiveButton("去打开"
            ) { dialog, which ->
                SystemUtils.goSetting(context)
                dialog.dismiss()
            }
            .show()
    }
}
