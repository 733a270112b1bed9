/*
 * Shows one tab's paged list of consultation records and opens a chat when a row is tapped.
 * getData posts QueryAdvisoryRecordReq through mHttp, and the AdvisoryEntity subscriber registered
 * in initEvent fills mDatas for the adapter. Pull-to-refresh resets mPageNum to 1 and load-more
 * increments it. A row tap stores its admId in mAdmId and posts ImAccountReq; the ImAccountRes
 * subscriber then reads mAdmId to launch the chat, so that field links the two requests. initEvent
 * registers both subscribers before its first getData call.
 */
package info.cd120.module_hx.online

import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import info.cd120.module_hx.R
import info.cd120.module_hx.api.DataObserverHook
import info.cd120.module_hx.base.HXBaseFragment
import info.cd120.module_hx.data.AdvisoryEntity
import info.cd120.module_hx.data.ImAccountReq
import info.cd120.module_hx.data.ImAccountRes
import info.cd120.module_hx.data.QueryAdvisoryRecordReq
import info.cd120.module_hx.im.db.Portrait
import info.cd120.module_hx.im.db.dao.HytMessageDao
import info.cd120.module_hx.im.other.ChatProps
import info.cd120.module_hx.im.utils.DateUtils
import info.cd120.module_hx.im.view.PullRecyclerView
import info.cd120.module_hx.utils.ToastUtils

class TabFragment : HXBaseFragment() {
    /**
     * The adapter is built on this same list, so changes made here appear after
     * notifyDataSetChanged.
     */
    private val mDatas = mutableListOf<AdvisoryEntity.ListBean>()
    private val mAdapter by lazy { MyAdapter() }
    // Tab titled "处理中" (in progress) queries type 1, every other tab type 2
    private val mType by lazy {
        if (arguments?.getString("title")== "处理中") 1 else 2
    }

    private var mPageNum = 1

    var mAdmId: String? = null

    /**
     * Looked up on every access; view!! throws when the fragment has no view, so this only works
     * while the view exists.
     */
    private val list: PullRecyclerView?
        get() = view!!.findViewById(R.id.list)

    companion object {
        fun newInstance(title: String): TabFragment {
            val tabFragment = TabFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            tabFragment.arguments = bundle
            return tabFragment
        }
    }

    override fun getLayoutId(): Int = R.layout.hx_tab_fragment

    override fun initEvent() {

        list!!.setRefreshListener(object : PullRecyclerView.RefreshListener {
            override fun onRefresh() {
                mPageNum = 1
                getData()
            }
        })
        list!!.setLoadMoreListener(object : PullRecyclerView.LoadMoreListener {
            override fun onLoadMore() {
                // The page number rises before the request; an empty reply makes the subscriber
                // roll it back.
                mPageNum++
                getData()
            }
        })

        list!!.setMyRecyclerView(LinearLayoutManager(mThis), mAdapter)

        // Stops both the refresh and load-more indicators when loading ends.
        mObserver.mHook = object : DataObserverHook {
            override fun hideLoading(): Boolean {
                list?.let {
                    it.refreshComplete()
                    it.loadingMoreComplete()
                }

                return false
            }

            override fun showLoading(): Boolean {
                return false
            }
        }

        mHttp.of(AdvisoryEntity::class.java).subscribe {

            // Page 1 replaces the list and later pages append. An empty page 2 drops mPageNum back
            // to 1, so the next load-more asks for page 2 again.
            if (mPageNum == 1) mDatas.clear()
            if (it.list.isEmpty() && mPageNum > 1) {
                mPageNum--
            }
            mDatas.addAll(it.list)

            // Locally stored unread counts and latest message times, keyed by admId, override the
            // server values on every loaded row, not just the new page.
            val allUnread = HytMessageDao.getAllUnread()
            val allLatestTime = HytMessageDao.getAllLatestTime()
            mDatas.forEach { bean ->
                allUnread[bean.admId]?.let {
                    bean.unread = it.toInt()
                }
                allLatestTime[bean.admId]?.let {
                    bean.createTime = it.toLong()
                }
            }

            // Newest first by createTime, which may now be the local latest message time rather
            // than the server's.
            if (mDatas.size>1){
                mDatas.sortByDescending {
                    it.createTime
                }
            }

            mAdapter.notifyDataSetChanged()
        }

        mHttp.of(ImAccountRes::class.java).subscribe {
            // doctorType 1 chats with the patient's own IM account and any other type uses the
            // group id. An empty target shows a toast and opens nothing.
            if(it.doctorType  == 1){
                val patImAccount = it.patImAccount
                if( TextUtils.isEmpty(patImAccount)){
                    ToastUtils.center(mThis,"对方聊天账号为空")

                    return@subscribe
                }

                // mAdmId holds the admId of the row tapped last.
                val chatProps = ChatProps(patImAccount, mAdmId)
                OnlineChattingActivity.launch(mThis, chatProps)
            }else{
                val groupId = it.groupId
                if( TextUtils.isEmpty(groupId)){
                    ToastUtils.center(mThis,"对方聊天账号为空")

                    return@subscribe
                }
                val chatProps = ChatProps(groupId, mAdmId)
                OnlineChattingActivity.launch(mThis, chatProps)
            }
        }


        // Only the type 1 tab loads at creation; other tabs wait for onTabSelected.
        if(mType == 1){
            getData()
        }
    }

    /**
     * Loads only when nothing has been loaded yet.
     */
    fun onTabSelected() {
        if (mDatas.isEmpty()) getData()
    }

    /**
     * Refetches only while on page 1, so rows appended by load-more are not replaced.
     */
    fun onRestart() {
        if (mPageNum == 1) getData()
    }

    private fun getData() {
        // Requests 20 records per page.
        mHttp.post(QueryAdvisoryRecordReq(mPageNum, 20,mType))
    }

    inner class MyAdapter : CommonAdapter<AdvisoryEntity.ListBean>(mThis, R.layout.hx_consult_item, mDatas) {
        override fun convert(holder: ViewHolder, t: AdvisoryEntity.ListBean, position: Int) {
            // Status 1 shows the NEW label whatever the unread count. Otherwise, unread rows show
            // a red dot when isInformStatus is false and the count when it is true.
            if (t.status == 1) {
                holder.setVisible(R.id.reddot, false)
                        .setVisible(R.id.unread, true)
                        .setText(R.id.unread, "NEW")
            } else if (t.unread > 0) {
               if(!t.isInformStatus){
                    holder.setVisible(R.id.unread, false)
                            .setVisible(R.id.reddot, true)
                }else {
                    holder.setVisible(R.id.unread, true)
                            .setVisible(R.id.reddot, false)
                            .setText(R.id.unread, t.unread.toString())
                }
            } else {
                holder.setVisible(R.id.unread, false)
                        .setVisible(R.id.reddot, false)
            }

            // Gender 1 is male. An age over 14 picks the adult portrait, so gender 2 at age 10
            // gives Girl.
            val res = when (t.gender) {
                1 -> if (t.age > 14) Portrait.Male else Portrait.Boy
                else -> if (t.age > 14) Portrait.Female else Portrait.Girl
            }
            val colorId = when (t.status) {
                1 -> R.color.hx_cce0000
                2 -> R.color.colorPrimary
                else -> R.color.hx_c66
            }

            holder.setImageResource(R.id.img, res.resId)
                    .setText(R.id.name, t.patientName)
                    .setText(R.id.age, "${t.age}   ${if (t.gender == 1) "男" else "女"}")
                    .setText(R.id.his, t.organName)
                    .setText(R.id.dept, t.servTypeDesc)
                    .setText(R.id.status, t.statusDesc)
                    .setTextColor(R.id.status, ContextCompat.getColor(mThis, colorId))
                    .setText(R.id.reply_time, DateUtils.getDefDateString(t.createTime))
            // The listener is set again on each bind so that it captures the row currently shown.
            holder.getConvertView().setOnClickListener {

                mAdmId = t.admId
                val req = ImAccountReq(mAdmId)
                mHttp.post(req)
            }
        }

    }
}
