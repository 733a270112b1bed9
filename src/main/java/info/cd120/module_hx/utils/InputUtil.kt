package info.cd120.module_hx.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object InputUtil {
    /**
     * Hides the keyboard of the activity's focused view; does nothing without one.
     */
    fun hideSoftInput(activity: Activity?) {
        val view = activity?.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
