/*
 * Shows the user's quick-reply texts and either returns a tapped one as the activity result or, in
 * edit mode, lets the user add, edit and delete them. Requests go out through mHttp.post, and the
 * handlers subscribed by result class in afterViewCreated process what comes back: a List result
 * rebuilds the list, while ReplyEntity, NullResponse or BaseResponse results trigger a fresh
 * query. mIsEdit is shared by the activity and ListAdapter and decides both the toolbar layout and
 * what a row tap does. mUpdateId decides whether the dialog's confirm adds a reply or updates one.
 * refresh reads mTv, so it can only run after onCreateOptionsMenu has set it.
 */
package info.cd120.module_hx.online

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import info.cd120.module_hx.R
import info.cd120.module_hx.base.HXBaseActivity
import info.cd120.module_hx.data.AddReplyReq
import info.cd120.module_hx.data.BaseResponse
import info.cd120.module_hx.data.DeleteReplyReq
import info.cd120.module_hx.data.NullResponse
import info.cd120.module_hx.data.ReplyEntity
import info.cd120.module_hx.data.UpdateReplyReq
import info.cd120.module_hx.dialog.DialogUtils
import info.cd120.module_hx.dialog.InputDialog
import info.cd120.module_hx.dialog.InputDialogClickListener

import kotlinx.android.synthetic.main.activity_shortcut.*

class ShortcutActivity : HXBaseActivity(), InputDialogClickListener {
    // True while the list is in edit mode. The manage button sets it and any options menu item
    // clears it; rows read it on every bind.
    private var mIsEdit = false
    val mDialog by lazy { InputDialog() }
    // Null means the dialog's confirm adds a new reply. Otherwise it holds the quickReplyId of the
    // row being edited. add_panel clears it and tapping a row's text in edit mode sets it.
    private var mUpdateId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_shortcut
    }

    override fun afterViewCreated() {
        title = "快捷回复"
        mDialog.listener = this
        manage.setOnClickListener {
            mIsEdit = true
            refresh()
        }
        add_panel.setOnClickListener {
            mUpdateId = null
            // Skips showing the dialog when it is already visible, so repeated taps do not stack
            // it.
            if (!mDialog.isVisible) {
                mDialog.showWithText(this, "")
            }
        }
        mHttp.of(List::class.java)
                .subscribe {
                    list.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
                    val itemDecoration =
                            androidx.recyclerview.widget.DividerItemDecoration(
                                    this,
                                    androidx.recyclerview.widget.DividerItemDecoration.VERTICAL
                            )
                    itemDecoration.setDrawable(
                            ContextCompat.getDrawable(
                                    this,
                                    R.drawable.item_divider
                            )!!
                    )
                    // One divider: later reloads keep the one added first.
                    if (list.itemDecorationCount == 0) list.addItemDecoration(itemDecoration)
                    // Each List result replaces the adapter with a new one built from that list,
                    // instead of updating the old adapter.
                    list.adapter = ListAdapter(it as List<ReplyEntity>)
                }
        // These three result classes come back after a change, so each one re-posts the query to
        // reload the list.
        mHttp.of(ReplyEntity::class.java)
                .subscribe {
                    queryReply()
                }
        mHttp.of(NullResponse::class.java)
                .subscribe {
                    queryReply()
                }
        mHttp.of(BaseResponse::class.java)
                .subscribe {
                    queryReply()
                }
        // First load of the list, after every handler is subscribed so the result is not missed.
        queryReply()
    }

    // lateinit: refresh reads this item, so calling refresh before onCreateOptionsMenu has run
    // throws UninitializedPropertyAccessException.
    private lateinit var mTv: MenuItem
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.text_menu, menu)
        mTv = menu!!.findItem(R.id.tv)
        mTv.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    // Any options item, including the "tv" item shown only in edit mode, leaves edit mode.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        mIsEdit = false
        refresh()
        return super.onOptionsItemSelected(item)
    }

    private fun refresh() {
        if (mIsEdit) {
            add_panel.visibility = View.VISIBLE
            manage.visibility = View.GONE
            mTv.isVisible = true
        } else {
            add_panel.visibility = View.GONE
            manage.visibility = View.VISIBLE
            mTv.isVisible = false
        }
        // Rebinds every row so convert picks up the new mIsEdit value for icon visibility and tap
        // behaviour.
        list.adapter?.notifyDataSetChanged()
    }

    private fun addReply(content: String) {
        mHttp.post(AddReplyReq(content))
    }

    fun deleteReply(id: String) {
        mHttp.post(DeleteReplyReq(id))
    }

    private fun queryReply() {
        mHttp.post("queryReply")
    }

    private fun update(content: String) {
        mHttp.post(UpdateReplyReq(mUpdateId, content))
    }

    // Dialog confirm. For example, after tapping a row in edit mode mUpdateId is that row's id, so
    // this call updates that row. After tapping add_panel mUpdateId is null, so it adds a new
    // reply.
    override fun onPositive(s: String) {
        if (mUpdateId != null) {
            update(s)
        } else {
            addReply(s)
        }
    }

    inner class ListAdapter(datas: List<ReplyEntity>) :
            CommonAdapter<ReplyEntity>(
                    this@ShortcutActivity,
                    R.layout.reply_item,
                    datas
            ) {
        override fun convert(holder: ViewHolder, t: ReplyEntity, position: Int) {
            // The delete icon is visible only in edit mode.
            holder.setText(R.id.tv, t.content).setVisible(R.id.iv, mIsEdit)
            holder.setOnClickListener(R.id.iv) {
                DialogUtils.showAlert(mContext,
                        "删除后不可恢复，若需要需重新添加",
                        DialogInterface.OnClickListener { dialog, _ ->
                            deleteReply(t.quickReplyId)
                            dialog.dismiss()
                        })
            }
            // The text click listener is reassigned on every bind because view holders are reused
            // across rows and modes.
            if (mIsEdit) {
                holder.setOnClickListener(R.id.tv) {
                    mUpdateId = t.quickReplyId
                    if (!mDialog.isVisible) {
                        mDialog.showWithText(mThis, t.content)
                    }
                }
            } else {
                holder.setOnClickListener(R.id.tv) {
                    // Returns the reply text under the "result" extra with RESULT_OK and closes
                    // the screen.
                    val intent = Intent()
                    intent.putExtra("result", t.content)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }
}
