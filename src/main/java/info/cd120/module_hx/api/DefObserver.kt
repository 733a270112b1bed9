/*
 * Implements DataObserver, which HttpDispatcher drives, by showing a progress spinner and alert
 * dialogs on the given context. An optional hook gets the first chance to handle showing and
 * hiding the loading indicator, and the spinner takes over when no hook is set or the hook returns
 * false. Error and token dialogs are skipped when the context is an Activity that is finishing or
 * destroyed.
 */
package info.cd120.module_hx.api

import android.app.Activity
import android.content.Context
import android.content.DialogInterface

import info.cd120.module_hx.utils.AlertDialogUtils

import me.elvis.common.progress.SVProgress

class DefObserver(val context: Context) : DataObserver {

    /**
     * The spinner is built lazily, so a hideLoading that arrives before any showLoading still
     * creates one just to dismiss it.
     */
    private val mProgress by lazy {
        SVProgress(context)
    }

    /**
     * A hook returning true means it handled the loading state itself, so the spinner is left
     * alone.
     */
    var mHook: DataObserverHook? = null

    override fun showLoading() {
        val hook = mHook
        if (hook == null) {
            mProgress.showLoading("加载中...")
            return
        }
        val hooked = hook.showLoading()
        if (!hooked) {
            mProgress.showLoading("加载中...")
        }
    }

    override fun hideLoading() {
        val hook = mHook
        if (hook == null) {
            mProgress.dismiss()
            return
        }
        val hooked = hook.hideLoading()
        if (!hooked) {
            mProgress.dismiss()
        }
    }

    override fun showError(error: String) {
        if (context is Activity) {
            if (context.isFinishing || context.isDestroyed) return
        }
        AlertDialogUtils.gentle(context, error)
    }

    override fun tokenError() {
        // As in showError: no dialog on a finishing or destroyed Activity's window.
        if (context is Activity) {
            if (context.isFinishing || context.isDestroyed) return
        }
        // Both click listeners are empty, so pressing either button runs no code here beyond what
        // AlertDialogUtils.show itself does.
        AlertDialogUtils.show(
            context,
            "登录过期，请重新登录",
            DialogInterface.OnClickListener { _, _ ->
            },
            DialogInterface.OnClickListener { _, _ ->
            })
    }

}
