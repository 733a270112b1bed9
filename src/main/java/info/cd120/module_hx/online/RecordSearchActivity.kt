/*
 * Lets the user search consultation records by keyword, keeps past keywords in preferences as one
 * comma-terminated string, and shows them as tappable tags. A keyword from the edit box, the
 * search button or a tag goes through search(), which records new keywords and posts a query. The
 * AdvisoryEntity subscriber then hides the history views and refills mDatas for the list adapter.
 * Tapping a row stores its admId in mAdmId and posts an ImAccountReq. The ImAccountRes subscriber
 * opens the chat with mAdmId, so it uses whichever row was tapped last.
 */
package info.cd120.module_hx.online

import android.content.DialogInterface
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import info.cd120.module_hx.R
import info.cd120.module_hx.base.HXBaseActivity
import info.cd120.module_hx.data.AdvisoryEntity
import info.cd120.module_hx.data.ImAccountReq
import info.cd120.module_hx.data.ImAccountRes
import info.cd120.module_hx.data.QueryAdvisoryRecordReq
import info.cd120.module_hx.im.db.Portrait
import info.cd120.module_hx.im.other.ChatProps
import info.cd120.module_hx.im.utils.DateUtils
import info.cd120.module_hx.utils.AlertDialogUtils
import info.cd120.module_hx.utils.HXSPUtils
import info.cd120.module_hx.utils.InputUtil
import info.cd120.module_hx.utils.ToastUtils
import kotlinx.android.synthetic.main.record_search_activity.*

class RecordSearchActivity : HXBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.record_search_activity;
    }

    // Preference key for the history string, in which every keyword is followed by a comma, e.g.
    // "cold,fever,".
    val HISTORY_KEY = "record_search_history"

    override fun afterViewCreated() {
        title = "搜索"
        list.layoutManager = LinearLayoutManager(mThis)
        val adapter = MyAdapter()
        list.adapter = adapter

        // Any editor action, not only a search key, starts a search, and returning true consumes
        // the event.
        search_et.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                search(search_et.text.toString())
                return true
            }
        })
        search.setOnClickListener {
            search(search_et.text.toString())
        }
        delete.setOnClickListener {
            AlertDialogUtils.show(mThis, "是否确认删除历史记录", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Saving an empty string makes loadHistory build an empty list, which hides
                    // the tag layout.
                    HXSPUtils.saveString(mThis, HISTORY_KEY, "")
                    loadHistory()
                }
            }, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {

                }
            })
        }
        loadHistory()

        // Each result replaces the list contents rather than appending, and the same header text
        // view is reused to show the result count.
        mHttp.of(AdvisoryEntity::class.java).subscribe {
            delete.visibility = View.GONE
            flowlayout.visibility = View.GONE
            his_tv.text = "搜索到${it.total}个结果"
            mDatas.clear()
            mDatas.addAll(it.list)
            adapter.notifyDataSetChanged()
            InputUtil.hideSoftInput(mThis)
        }

        mHttp.of(ImAccountRes::class.java).subscribe {
            // A doctorType of 1 chats with the patient's IM account, and any other value chats
            // with the group id; an empty target only shows a toast and opens nothing.
            if (it.doctorType == 1) {
                val patImAccount = it.patImAccount
                if (TextUtils.isEmpty(patImAccount)) {
                    ToastUtils.center(mThis, "对方聊天账号为空")
                    return@subscribe
                }
                val props = ChatProps(patImAccount, mAdmId)
                OnlineChattingActivity.launch(mThis, props)
            } else {
                val groupId = it.groupId
                if (TextUtils.isEmpty(groupId)) {
                    ToastUtils.center(mThis, "对方聊天账号为空")
                    return@subscribe
                }
                val props = ChatProps(groupId, mAdmId)
                OnlineChattingActivity.launch(mThis, props)
            }
        }
    }

    private fun search(keyword: String) {
        // Because the stored string ends with a comma, splitting "a,b," gives [a, b, ""], so an
        // empty keyword always counts as present and is never stored, while any other keyword is
        // matched exactly.
        var old = HXSPUtils.getString(mThis, HISTORY_KEY, "");
        if (!old.split(",").contains(keyword)) {
            old += "${keyword},"
            HXSPUtils.saveString(mThis, HISTORY_KEY, old)
        }
        // Every keyword uses the same constructor arguments, and the answer arrives through the
        // AdvisoryEntity subscriber.
        val req = QueryAdvisoryRecordReq(1, 100, 1);
        req.setKeyWord(keyword)
        mHttp.post(req)
    }

    fun loadHistory() {
        val value = HXSPUtils.getString(mThis, HISTORY_KEY, "")
        val datas = ArrayList<String>()
        if (value.isNotEmpty()) {
            // The trailing comma is dropped before splitting, e.g. "cold,fever," becomes [cold,
            // fever] with no empty tag.
            datas.addAll(value.substring(0, value.length - 1).split(","))
        }
        flowlayout.adapter = MyTagAdapter(datas)
        // The listener reads this call's datas list, which is why it is set again on every reload.
        flowlayout.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout): Boolean {
                search(datas[position])
                return true
            }
        })
        if (datas.isEmpty()) {
            flowlayout.visibility = View.GONE
        } else {
            flowlayout.visibility = View.VISIBLE
        }
    }

    inner class MyTagAdapter(datas: List<String>) : TagAdapter<String>(datas) {
        override fun getView(parent: FlowLayout, position: Int, s: String): View {
            val tagView = LayoutInflater.from(parent.context).inflate(R.layout.tag_item, parent, false) as TextView
            tagView.text = s;
            return tagView;
        }

    }

    // admId of the most recently tapped row; the ImAccountRes subscriber reads it when building
    // ChatProps.
    private var mAdmId: String? = null;
    private val mDatas = ArrayList<AdvisoryEntity.ListBean>()

    // Displays mDatas, the list the search subscriber clears and refills before notifying.
    inner class MyAdapter : CommonAdapter<AdvisoryEntity.ListBean>(mThis, R.layout.hx_consult_item, mDatas) {
        override fun convert(holder: ViewHolder, bean: AdvisoryEntity.ListBean, position: Int) {
            // Status 1 shows a "NEW" badge ahead of any unread count; otherwise a positive unread
            // count shows a plain dot when isInformStatus is false, or the number itself when it
            // is true.
            if (bean.status == 1) {
                holder.setVisible(R.id.reddot, false)
                        .setVisible(R.id.unread, true)
                        .setText(R.id.unread, "NEW")
            } else if (bean.unread > 0) {
                if (!bean.isInformStatus) {
                    holder.setVisible(R.id.unread, false)
                            .setVisible(R.id.reddot, true)
                } else {
                    holder.setVisible(R.id.unread, true)
                            .setVisible(R.id.reddot, false)
                            .setText(R.id.unread, bean.unread.toString())
                }

            } else {
                holder.setVisible(R.id.unread, false)
                        .setVisible(R.id.reddot, false)
            }

            // Gender 1 picks male portraits and any other value picks female ones; an age above 14
            // counts as adult, e.g. age 14 gives Boy and age 15 gives Male.
            val portrait = if (bean.gender == 1) {
                if (bean.age > 14) {
                    Portrait.Male;
                } else {
                    Portrait.Boy;
                }
            } else {
                if (bean.age > 14) {
                    Portrait.Female;
                } else {
                    Portrait.Girl;
                }
            }
            holder.setImageResource(R.id.img, portrait.resId)
                    .setText(R.id.name, bean.patientName)
                    .setText(R.id.age, "${bean.age}   ${if (bean.gender == 1) "男" else "女"}")
                    .setText(R.id.his, bean.organName)
                    .setText(R.id.dept, bean.servTypeDesc)
                    .setText(R.id.status, bean.statusDesc)
                    .setText(R.id.reply_time, DateUtils.getDefDateString(bean.createTime))
            // The listener is set on every bind, so a recycled view always posts the admId of the
            // bean it currently shows.
            holder.convertView.setOnClickListener {
                mAdmId = bean.admId;
                val req = ImAccountReq(mAdmId);
                mHttp.post(req);
            }
        }

    }
}
