/*
 * Runs a doctor's consultation chat for one case. afterViewCreated subscribes to case, room and
 * plain responses, then requests the case. Each case response rebuilds the footer's function items
 * from the actions it allows, and only the first one opens the chat. Footer taps post requests or
 * open screens for a result. A plain response other than a placed call, or an action screen
 * returning a true result, requests the case again, so the panel follows the case's state.
 */
package info.cd120.module_hx.online

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import info.cd120.module_hx.R
import info.cd120.module_hx.data.AdmAction
import info.cd120.module_hx.data.BaseResponse
import info.cd120.module_hx.data.CaseReq
import info.cd120.module_hx.data.CaseRes
import info.cd120.module_hx.data.EndAdmReq
import info.cd120.module_hx.data.PatientInfo
import info.cd120.module_hx.data.QueryImRoomReq
import info.cd120.module_hx.data.QueryImRoomRes
import info.cd120.module_hx.data.StartAdmReq
import info.cd120.module_hx.data.VideoCallReq
import info.cd120.module_hx.dialog.DialogUtils
import info.cd120.module_hx.im.ChattingActivity
import info.cd120.module_hx.im.IMManager
import info.cd120.module_hx.im.db.entity.HytData
import info.cd120.module_hx.im.other.ChatProps
import info.cd120.module_hx.im.other.ChatType
import info.cd120.module_hx.im.video.CallMsg
import info.cd120.module_hx.im.video.CallTRTCFragment
import info.cd120.module_hx.im.view.FuncPanel
import kotlinx.android.synthetic.main.hx_online_chatting_activity.*

/**
 * 在线问诊聊天: loads the case, then opens the chat and offers the actions the case allows.
 */
class OnlineChattingActivity : ChattingActivity() {

    // subId from these props names the case in every request this activity makes.
    private val mProps by lazy { intent.getParcelableExtra<ChatProps>("props")!! }

    // Null until the first case arrives; the chat is opened only then.
    private var mCase: CaseRes? = null

    // Room from the last room query, kept as text and converted when the placed-call response
    // arrives.
    private var mRoomId: String? = null

    companion object {
        /**
         * REQ_SHORTCUT returns quick-reply text; REQ_ACTION returns whether an action screen
         * finished something.
         */
        private const val REQ_SHORTCUT = 1
        private const val REQ_ACTION = 2

        fun launch(ctx: Context, props: ChatProps) {
            val intent = Intent(ctx, OnlineChattingActivity::class.java)
            intent.putExtra("props", props)
            ctx.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.hx_online_chatting_activity

    override fun afterViewCreated() {
        mHttp.of(CaseRes::class.java).subscribe { onCase(it) }
        mHttp.of(QueryImRoomRes::class.java).subscribe {
            mRoomId = it.roomId
            // Placing the call needs both the room and the patient's IM account from this
            // response, so the call request waits for it.
            mHttp.boringPost("makeVideoCall", VideoCallReq(it.roomId, IMManager.userId, mProps.subId, it.patientImAccount))
        }
        // A placed call opens the call screen; accepting or ending reloads the case and so the panel.
        mHttp.of(BaseResponse::class.java).subscribe {
            // Plain responses are told apart by reqName, matched against the names given to
            // boringPost; startAdm and endAdm fall through to a reload.
            if (it.reqName == "makeVideoCall") {
                CallTRTCFragment.start(supportFragmentManager, CallMsg(mRoomId!!.toInt()), R.id.container)
            } else {
                loadCase()
            }
        }
        // Sent after the subscriptions above, so its response has a listener.
        loadCase()
    }

    private fun loadCase() {
        mHttp.post(CaseReq(mProps.subId))
    }

    private fun onCase(case: CaseRes) {
        // first is read before mCase is set; later cases only refresh the title and footer, so
        // initChat runs once per activity.
        val first = mCase == null
        mCase = case
        title = case.patientName
        footer.setFuncs(funcs(case.admAction))
        if (!first) return
        // A case with a team chat list is a team consultation, held in the team's IM group.
        val team = !case.teamChatLiat.isNullOrEmpty()
        val data = HytData().apply {
            businessCode = "zxzx"
            appointmentId = mProps.subId
            doctorName = case.doctorName
            doctorHeadUrl = case.doctorPortrait
            hospitalCode = case.organId
            isTeam = team
        }
        // The chat is keyed by the case's subId and uses the layout's list, preview and footer
        // views.
        initChat(mProps, data, if (team) ChatType.Group else ChatType.C2C, listOf(mProps.subId), list, preview, footer)
    }

    // Each pair keeps its item only when its flag is true, in this order; e.g. canAccept and
    // canVideo true with all else false gives 快捷回复, 接诊, 视频通话.
    private fun funcs(action: AdmAction): List<FuncPanel.Item> = listOf(
        true to FuncPanel.Item("快捷回复", android.R.drawable.ic_menu_edit, "shortcut"),
        action.canAccept to FuncPanel.Item("接诊", android.R.drawable.ic_input_add, "accept"),
        action.canRefuse to FuncPanel.Item("拒绝", android.R.drawable.ic_menu_close_clear_cancel, "refuse"),
        action.canTransfer to FuncPanel.Item("转诊", android.R.drawable.ic_menu_share, "transfer"),
        action.canAdmDelay to FuncPanel.Item("延时", android.R.drawable.ic_menu_recent_history, "delay"),
        action.canReview to FuncPanel.Item("复诊预约", android.R.drawable.ic_menu_my_calendar, "review"),
        action.canVideo to FuncPanel.Item("视频通话", android.R.drawable.ic_menu_camera, "video"),
        action.canAppeal to FuncPanel.Item("投诉", android.R.drawable.ic_dialog_alert, "complaint"),
        action.canEndAdm to FuncPanel.Item("结束问诊", android.R.drawable.ic_lock_power_off, "end")
    ).filter { it.first }.map { it.second }

    override fun funItemClick(tag: String) {
        // Taps before the first case arrives are ignored, since most actions read its fields.
        val case = mCase ?: return
        val admId = mProps.subId
        when (tag) {
            "shortcut" -> startActivityForResult(Intent(this, ShortcutActivity::class.java), REQ_SHORTCUT)
            "accept" -> mHttp.boringPost("startAdm", StartAdmReq(admId))
            "refuse" -> open(RefuseActivity::class.java) { putExtra("admId", admId) }
            // The case names its team (teamId); the chat's peer is a patient account or an IM group, not a team.
            "transfer" -> open(TransferActivity::class.java) {
                putExtra("teamId", case.teamId)
                putExtra("admId", admId)
            }
            "delay" -> open(DelayActivity::class.java) { putExtra("admId", admId) }
            "review" -> open(ReviewActivity::class.java) {
                // Uses the case's patientInfo when present, else builds one from its name, id and
                // image.
                putExtra("patient", case.patientInfo ?: PatientInfo(case.patientName, case.patientId, portrait = case.patientImageUrl))
                putExtra("admId", admId)
            }
            "video" -> mHttp.post(QueryImRoomReq(admId))
            "complaint" -> open(ComplaintActivity::class.java) {
                putExtra("admId", admId)
                putExtra("servType", case.servType)
            }
            "end" -> DialogUtils.showAlert(mThis, "确定结束本次问诊吗？", DialogInterface.OnClickListener { dialog, _ ->
                mHttp.boringPost("endAdm", EndAdmReq(admId))
                dialog.dismiss()
            })
        }
    }

    private fun open(cls: Class<*>, extras: Intent.() -> Unit) {
        // All action screens share REQ_ACTION, so onActivityResult treats their results alike.
        startActivityForResult(Intent(this, cls).apply(extras), REQ_ACTION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled screens, and screens that return no data, change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        // A picked quick reply goes into the input; a finished action reloads the case.
        if (requestCode == REQ_SHORTCUT) {
            footer.setText(data.getStringExtra("result"))
        } else if (requestCode == REQ_ACTION && data.getBooleanExtra("result", false)) {
            loadCase()
        }
    }
}
