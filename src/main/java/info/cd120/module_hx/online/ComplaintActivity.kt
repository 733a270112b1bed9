/*
 * Collects complaint text and submits it with the admId and servType passed in the launching
 * intent. Each edit updates a length counter in hint. The toolbar item posts a ComplaintReq
 * through mHttp. Each String emitted by mHttp is shown as a toast, and the screen closes shortly
 * after.
 */
package info.cd120.module_hx.online

import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem

import info.cd120.module_hx.R
import info.cd120.module_hx.base.HXBaseActivity
import info.cd120.module_hx.data.ComplaintReq
import info.cd120.module_hx.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_complaint.*

class ComplaintActivity : HXBaseActivity() {

    // Read on first use; null when the launching intent has no "admId" extra.
    private val admId by lazy { intent.getStringExtra("admId") }
    // Falls back to 1 when the intent carries no "servType" extra.
    private val servType by lazy { intent.getIntExtra("servType", 1) }

    override fun getLayoutId(): Int {
        return R.layout.activity_complaint
    }

    override fun afterViewCreated() {
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Recomputed after every edit, e.g. 12 typed characters show "12/500".
                hint.text = "${s.length}/500"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Each String emitted here becomes a centered toast, and finish runs 1000 ms later through
        // mHandler.
        mHttp.of(String::class.java).subscribe {
            ToastUtils.center(mThis, it)
            mHandler.postDelayed({
                finish()
            }, 1000)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.text_menu, menu)
        menu?.let {
            // The ?. calls skip relabelling if the menu or the tv item is absent.
            it.findItem(R.id.tv)?.title = "提交"
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Sends the current text each time any item is selected.
        mHttp.post(
            ComplaintReq(input.text.toString(), admId, servType)
        )
        return super.onOptionsItemSelected(item)
    }
}
