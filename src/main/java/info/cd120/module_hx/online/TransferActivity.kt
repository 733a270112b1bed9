/*
 * Lists the members of a team, filters them by name and posts a transfer request to a chosen
 * member along with a typed message. afterViewCreated subscribes one handler per response type on
 * mHttp, then requests the list. dataConvert rebuilds mDocs, mDatas and a new adapter on each
 * call. A row click stores toId and opens the input dialog, and a confirmed non-empty message
 * posts TransferReq.
 */
package info.cd120.module_hx.online

import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView

import androidx.core.content.ContextCompat

import info.cd120.module_hx.R
import info.cd120.module_hx.base.HXBaseActivity
import info.cd120.module_hx.data.TeamDoc
import info.cd120.module_hx.data.TeamDocListReq
import info.cd120.module_hx.data.TransferReq
import info.cd120.module_hx.dialog.InputDialog
import info.cd120.module_hx.dialog.InputDialogClickListener
import info.cd120.module_hx.im.utils.ImgUtil
import info.cd120.module_hx.utils.CommonAdapter
import info.cd120.module_hx.utils.ToastUtils
import info.cd120.module_hx.utils.ViewHolder
import info.cd120.module_hx.view.IndexableListView

import kotlinx.android.synthetic.main.transfer_activity.*

class TransferActivity : HXBaseActivity(), AdapterView.OnItemClickListener, InputDialogClickListener {
    // Read lazily from the launching intent and passed unchanged into both requests, so a missing
    // extra becomes null in them.
    private val teamId by lazy { intent.getStringExtra("teamId") }
    private val admId by lazy { intent.getStringExtra("admId") }

    // Rows now shown; click positions index this list, so it must be the list the adapter holds.
    private var mDatas: MutableList<ListProps>? = null
    // Full member list from the last response, the base that every filter restarts from.
    private var mDocs: List<TeamDoc>? = null
    private lateinit var mAdapter: MyAdapter
    private val mDialog: InputDialog by lazy {  InputDialog()  }
    // Id of the last clicked member, sent as the target once the dialog is confirmed.
    private var toId: String? = null

    data class ListProps(val id: String?,
                         val imgUrl: String?,
                         val name: String?,
                         val level: String?,
                         val his: String?,
                         val dept: String?,
                         val desc: String?)

    inner class MyAdapter(datas: List<ListProps>?) : CommonAdapter<ListProps>(this@TransferActivity, datas, R.layout.transfer_list_item) {

        private var index: List<String>? = null
        var current: String = ""

        override fun convert(holder: ViewHolder, props: ListProps, position: Int) {
            ImgUtil.load(props.imgUrl, holder.getView(R.id.pic) as ImageView)
            holder.setText(R.id.name, props.name).setText(R.id.level, props.level)
                    .setText(R.id.his, props.his).setText(R.id.dept, props.dept).setText(R.id.desc, props.desc)

            // highlight the doctor currently in charge
            if (props.id == current) {
                holder.convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.hx_c6e))
            } else {
                // Clears any highlight left on a reused row view.
                holder.convertView.setBackgroundColor(Color.TRANSPARENT)
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.transfer_activity
    }

    override fun afterViewCreated() {
        setTitle("团队成员")
        list.onItemClickListener = this

        // Responses are routed by type: list responses rebuild the rows, and errors are dropped,
        // so the list stays empty.
        mHttp.of(MutableList::class.java)
                .subscribe({ data ->
                    @Suppress("UNCHECKED_CAST")
                    dataConvert(data as MutableList<TeamDoc>)
                },{e ->

                })

        // A String response is taken as the transfer result: the message is shown, then
        // ConsultListActivity opens after 1000 ms.
        mHttp.of(String::class.java).subscribe({ msg ->
            ToastUtils.center(mThis, msg)
            mHandler.postDelayed({ startActivity(Intent(mThis, ConsultListActivity::class.java)) }, 1000)
        })

        // Sent after both subscriptions exist, so the response has a handler.
        getData()

        search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Typing does nothing until the first list has arrived, since mDatas is null
                // before then.
                mDatas?.let {
                    val filter = s.toString()
                    if (filter.isNotEmpty()) {
                        // Each filter starts again from the whole team list (mDocs), so a
                        // shorter filter widens the result, and keeps the current doctor.
                        dataConvert(mDocs!!)
                        // Kept so the new adapter still highlights the current doctor.
                        val current = mAdapter.current
                        val datas = mutableListOf<ListProps>()
                        datas.addAll(mDatas!!)
                        mDatas = mutableListOf()
                        // Case-sensitive substring match: names "Li Ming", "Li Hua" and "Wang"
                        // with filter "Li" leave two rows.
                        datas.forEach { prop ->
                            if (prop.name?.contains(filter) == true) {
                                mDatas!!.add(prop)
                            }
                        }
                        mAdapter = MyAdapter(mDatas)
                        mAdapter.current = current
                        list.adapter = mAdapter
                    } else {
                        // An emptied filter restores the full list.
                        dataConvert(mDocs!!)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        mDialog.listener = this

    }

    override fun onPositive(s: String) {
        // An empty message sends nothing and leaves toId set for the next try.
        if (s.isEmpty()) return
        transfer(toId, s)
    }

    private fun getData() {
        mHttp.post(TeamDocListReq(admId, teamId))
    }

    // If several members are flagged currentDoctor, the last one wins; if none are, current stays
    // the empty string.
    private fun dataConvert(datas: List<TeamDoc>) {
        mDocs = datas
        mDatas = mutableListOf()
        mAdapter = MyAdapter(mDatas)

        datas.mapTo(mDatas!!) { ListProps(it.doctorId, it.headImage, it.doctorName, it.titleName,
                it.organName, it.deptName, it.transferStr) }

        datas.forEach {
            if (it.currentDoctor) {
                mAdapter.current = it.doctorId
            }
        }

        list.adapter = mAdapter
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // After filtering, position refers to the filtered mDatas, the same list the adapter
        // shows.
        val item = mDatas!![position]
        // Clicking the current doctor does nothing, and the isVisible check keeps the dialog from
        // opening twice.
        if (mAdapter.current != item.id) {
            toId = item.id
            if (!mDialog.isVisible) mDialog.showWithText(this, "")
        }
    }

    private fun transfer(toId: String?, msg: String) {
        mHttp.post(TransferReq(teamId, admId, toId, msg))
    }


}
