/*
 * Shows short toasts, centered by default. The overload without a context borrows
 * HXManger.context.
 */
package info.cd120.module_hx.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import info.cd120.module_hx.HXManger

object ToastUtils {
    fun center(ctx: Context, content: String) {
        show(ctx, content, Gravity.CENTER)
    }

    fun show(ctx: Context, content: String, gravity: Int) {
        val toast = Toast.makeText(ctx, content, Toast.LENGTH_SHORT);
        // Zero x and y offsets place the toast exactly at the gravity position, for example the
        // screen center.
        toast.setGravity(gravity, 0, 0)
        toast.show()
    }

    fun show(content: String) {
        center(HXManger.context, content)
    }
}
