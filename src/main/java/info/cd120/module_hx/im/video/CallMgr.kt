package info.cd120.module_hx.im.video

import android.os.Handler
import android.os.Looper
import com.tencent.imsdk.TIMCustomElem
import info.cd120.module_hx.im.business.VideoCallListener
import info.cd120.module_hx.im.db.entity.HytData
import info.cd120.module_hx.im.utils.JsonUtil
import java.nio.charset.Charset

/**
 * Video call state, and the call signals taken off the chat stream. A call signal is a custom
 * element whose HytData has msgType MSG_TYPE_VIDEO; userAction ACTION_REFUSE is the patient's
 * refusal, passed to callListener on the main thread.
 */
object CallMgr {
    const val MSG_TYPE_VIDEO = "VIDEO"
    const val ACTION_REFUSE = 2002

    var isVideoing = false

    var callListener: VideoCallListener? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    /** true when elem is a call signal, which then does not become a chat message. */
    fun intercept(elem: TIMCustomElem): Boolean {
        val data = JsonUtil.gson.fromJson(String(elem.data, Charset.defaultCharset()), HytData::class.java)
        if (data.msgType != MSG_TYPE_VIDEO) return false
        if (data.userAction == ACTION_REFUSE) {
            mainHandler.post { callListener?.onRefuse() }
        }
        return true
    }
}
