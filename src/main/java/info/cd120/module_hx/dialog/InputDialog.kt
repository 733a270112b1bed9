/*
 * A dialog fragment with a text box that can be prefilled and that shows a live character count
 * out of 500 in its title. On confirm, it hands the entered text to the listener and closes.
 * showWithText stores the text before showing, and initView copies that text into the box once the
 * view exists.
 */
package info.cd120.module_hx.dialog

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import info.cd120.module_hx.R

class InputDialog : BaseDialogFragment() {

    private lateinit var title: TextView
    private lateinit var left: TextView
    private lateinit var right: TextView

    var input: EditText? = null

    private var mText = ""

    var listener: InputDialogClickListener? = null

    override fun getLayoutID(): Int {
        return R.layout.dialog_input_view
    }

    override fun initView(v: View) {
        title = v.findViewById(R.id.title)
        left = v.findViewById(R.id.left)
        right = v.findViewById(R.id.right)
        input = v.findViewById(R.id.content)
        input?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Shows the current character count in the title
            override fun afterTextChanged(s: Editable) {
                title.text = "请输入(" + s.length + "/500)"
            }
        })
        // Posted so the prefill runs after the view is attached. setText also fires the watcher,
        // so a 12-character prefill starts the title at 12/500.
        input?.post {
            input?.setText(mText)
            input?.setSelection(mText.length)
        }
        left.setOnClickListener {
            dismiss()
        }
        right.setOnClickListener {
            listener?.onPositive(input?.text.toString())
            dismiss()
        }
    }

    fun showWithText(activity: AppCompatActivity, text: String) {
        // Must be set before show, because initView reads it.
        mText = text
        show(activity)
    }

}
