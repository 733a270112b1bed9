/*
 * Collects a written reason and submits it, together with the admId from the intent, as a
 * RefuseAdmReq. The "transfer" extra only changes the title and the hint, and the request and
 * success toast stay the same. When a BaseResponse arrives, the screen shows a toast, then returns
 * RESULT_OK with result=true and finishes. A counter beside the input shows how many characters
 * have been typed out of 400.
 */
package info.cd120.module_hx.online

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import info.cd120.module_hx.R
import info.cd120.module_hx.base.HXBaseActivity
import info.cd120.module_hx.data.BaseResponse
import info.cd120.module_hx.data.RefuseAdmReq
import info.cd120.module_hx.utils.ToastUtils
import kotlinx.android.synthetic.main.hx_refuse_activity.*

class RefuseActivity : HXBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.hx_refuse_activity;
    }

    private val admId by lazy {
        intent.getStringExtra("admId");
    }

    private val transfer by lazy {
        intent.getBooleanExtra("transfer", false)
    }

    override fun afterViewCreated() {
        if (transfer) {
            title = "移交"
            input.hint = "请输入移交理由"
        }
        mHttp.of(BaseResponse::class.java)
                .subscribe {
                    ToastUtils.center(mThis, "拒绝成功")
                    // The result is set and the activity finished 1000 ms later, after the toast
                    // has appeared.
                    mHandler.postDelayed({
                        val result = Intent();
                        result.putExtra("result", true)
                        setResult(Activity.RESULT_OK, result)
                        finish();
                    }, 1000)
                }
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val value = s?.toString() ?: ""
                // Only displays the length, e.g. 12 characters show "12/400"; nothing here limits
                // the input.
                hint.setText("${value.length}/400");
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.text_menu, menu)
        menu?.findItem(R.id.tv)?.apply {
            title = "提交"
        }
        return super.onCreateOptionsMenu(menu)
    }

    // Any selected menu item submits; empty text shows an error and posts nothing.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val value = input.text.toString()
        if (value.isEmpty()) {
            mProgress.showError("请输入拒绝理由");
            return super.onOptionsItemSelected(item)
        }
        mHttp.boringPost(RefuseAdmReq(admId, value))
        return super.onOptionsItemSelected(item)
    }
}
