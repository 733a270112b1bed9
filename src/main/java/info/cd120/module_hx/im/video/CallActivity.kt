package info.cd120.module_hx.im.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import info.cd120.module_hx.R
import info.cd120.module_hx.base.ActivityTitle
import info.cd120.module_hx.base.HXBaseActivity

/**
 * Calling screen shown until the other side answers. Hanging up finishes it with RESULT_OK, which
 * tells CallTRTCFragment to leave the room; cancel() closes it without a result.
 */
@ActivityTitle(showTitle = false)
class CallActivity : HXBaseActivity() {

    override fun getLayoutId() = R.layout.hx_call_activity

    override fun afterViewCreated() {
        current = this
        findViewById<View>(R.id.hang_up).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (current === this) current = null
    }

    companion object {
        /** The screen on show, so that cancel() can close it. */
        private var current: CallActivity? = null

        fun newIntent(ctx: Context, msg: CallMsg): Intent =
            Intent(ctx, CallActivity::class.java).putExtra("props", msg)

        /** Closes the calling screen if it is open. */
        fun cancel(ctx: Context) {
            current?.finish()
        }
    }
}
