/*
 * Receives incoming instant messages, turns each into a stored chat record and tells the rest of
 * the app about it. onNewMessages marks each message read and hands it to parse, which fills a
 * HytMessage from the message's elements. The conversation row is looked up or created, and
 * picture and sound files are downloaded with retries before the message row is written. On the
 * main thread, new rows then trigger an EventBus event, callbacks to every registered listener
 * and, for chats not currently open, a notification gated by a server permission check.
 */
package info.cd120.module_hx.im

import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMGroupSystemElem
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.kangxin.common.byh.event.HXIMMsgEvent
import info.cd120.module_hx.api.ApiService
import info.cd120.module_hx.data.QueryInformStatusReq
import info.cd120.module_hx.im.business.MessageListener
import info.cd120.module_hx.im.db.HytDatabase
import info.cd120.module_hx.im.db.HytDirectionType
import info.cd120.module_hx.im.db.HytMessageType
import info.cd120.module_hx.im.db.HytReadStatusType
import info.cd120.module_hx.im.db.HytSendStatusType
import info.cd120.module_hx.im.db.dao.HytImageInfoDao
import info.cd120.module_hx.im.db.entity.HytConversation
import info.cd120.module_hx.im.db.entity.HytData
import info.cd120.module_hx.im.db.entity.HytMessage
import info.cd120.module_hx.im.other.EmptyTIMCallBack
import info.cd120.module_hx.im.other.NotificationMgr
import info.cd120.module_hx.im.utils.FileHttpWorker
import info.cd120.module_hx.im.utils.JsonUtil
import info.cd120.module_hx.im.utils.LocalFileUtils
import info.cd120.module_hx.im.utils.RecordAudioUtils
import info.cd120.module_hx.im.video.CallMgr
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Single shared instance, so its listener list lives as long as the process.
 */
object TXMsgListener : TIMMessageListener {

    /**
     * Listeners are called on the main thread, and only for messages whose insert returned a row
     * id other than -1.
     */
    private val mListeners: MutableList<MessageListener> by lazy { ArrayList<MessageListener>() }

    /**
     * Adding the same listener twice makes it receive each message twice.
     */
    fun addListener(listener: MessageListener) {
        mListeners.add(listener)
    }

    /**
     * Removes only the first matching entry.
     */
    fun removeListener(listener: MessageListener) {
        mListeners.remove(listener)
    }

    /**
     * true 不交给其它通知处理
     */
    override fun onNewMessages(msgs: MutableList<TIMMessage>?): Boolean {
        // A null list is ignored. Each message is marked read in its conversation before it is
        // parsed and stored.
        msgs?.forEach { msg ->
            val timConversation = msg.conversation
            TIMConversationExt(timConversation).setReadMessage(msg, EmptyTIMCallBack())
            parse(msg)
        }
        // Returning false lets other message listeners see the same messages as well.
        return false
    }

    /**
     * Any early return below drops the message: nothing is stored and no one is notified.
     */
    private fun parse(msg: TIMMessage) {
        val id = msg.msgId
        val message = HytMessage(id)
        val timConversation = msg.conversation
        // The group flag only decides who the receiver is.
        val isGroup = timConversation.type == TIMConversationType.Group
        val sender = msg.sender
        val peer = timConversation.peer
        val loginUser = IMManager.userId
        message.sender = sender
        if (msg.isSelf) {
            message.receiver = peer
        } else if (isGroup) {
            message.receiver = loginUser
        } else {
            // In a one-to-one chat where the peer sent the message, the login user is the
            // receiver; otherwise the peer is.
            message.receiver = if (peer == sender) loginUser else peer
        }
        // Direction is decided only by a case-insensitive suffix on the sender id, not by isSelf.
        // Outgoing messages are marked sent, and incoming ones unread.
        if (sender.endsWith("EHOS_DOCTOR", true)) {
            message.direction = HytDirectionType.Send
            message.sendStatus = HytSendStatusType.Success //发送成功
        } else {
            message.direction = HytDirectionType.Receive
            message.readStatus = HytReadStatusType.None // 未读
        }
        // The message timestamp is in seconds, so timestamp 5 becomes Date(5000).
        message.date = Date(msg.timestamp() * 1000)
        val hytConversation = HytConversation(loginUser, peer)
        // Elements are read in order, so a later element overwrites fields such as body that an
        // earlier one set.
        val length = msg.elementCount.toInt()
        for (i in 0 until length) {
            val element = msg.getElement(i)
            if (element is TIMTextElem) {
                message.body = element.text
            } else if (element is TIMCustomElem) {// 自定义消息

                // Call signalling consumed by CallMgr is not stored as chat.
                if (CallMgr.intercept(element)) return
                val json =
                    JSONTokener(String(element.data, Charset.defaultCharset())).nextValue() as JSONObject
                // optInt gives 0 when messageType is missing, so such payloads take the HytData
                // path.
                val messageType = json.optInt("messageType")
                val businessCode = json.optString("businessCode")
                val admissionId = json.optString("admissionId")
                if (messageType == 0) {
                    val data = JsonUtil.gson.fromJson(String(element.data, Charset.defaultCharset()), HytData::class.java)
                        ?: return
                    // 只处理 userAction 为 2000 的消息
                    if (data.userAction != 2000) return
                    message.url = data.attacheUrl
                    message.id = data.msgId
                    message.subId = data.appointmentId
                    // msgType must be a HytMessageType name.
                    message.messageType = HytMessageType.valueOf(data.msgType!!)
                    message.data = data
                } else if (messageType == 1) {
                    message.messageType = HytMessageType.System
                    message.subId = admissionId
                    message.body = json.optJSONObject("data").optString("text")
                } else if (messageType == 2) {
                    // Any other businessCode leaves messageType as it was, while subId and body
                    // are still set.
                    when (businessCode) {
                        "bookin" -> message.messageType = HytMessageType.Book
                        "arc" -> message.messageType = HytMessageType.Advice
                        "drug" -> message.messageType = HytMessageType.Prescribe
                        "order" -> message.messageType = HytMessageType.Case
                    }
                    message.subId = admissionId
                    // 处理卡片数据
                    message.body = json.optString("data")
                } else {
                    // Custom payloads with any other messageType are dropped.
                    return
                }
            } else if (element is TIMGroupSystemElem) {
                // Group system elements without user data are dropped.
                if (String(element.userData, Charset.defaultCharset()).isEmpty()) return
                val json = JSONTokener(String(element.userData, Charset.defaultCharset())).nextValue() as JSONObject
                val messageType = json.optInt("messageType")
                val admissionId = json.optString("admissionId")
                message.subId = admissionId
                val businessCode = json.optString("businessCode")
                //处理普通文本消息
                if (messageType == 1) {
                    message.messageType = HytMessageType.System
                    message.body = json.optJSONObject("data").optString("text")
                }//处理小卡片消息
                else if (messageType == 2) {
                    when (businessCode) {
                        "bookin" -> message.messageType = HytMessageType.Book
                        "arc" -> message.messageType = HytMessageType.Advice
                        "drug" -> message.messageType = HytMessageType.Prescribe
                        "order" -> message.messageType = HytMessageType.Case
                    }
                    message.body = json.optString("data")
                }
            } else if (element != null) {
                // Any other element type drops the whole message.
                return
            }
        }
        // All database work runs on the io scheduler. The result is the new message row id,
        // delivered on the main thread.
        Single.create<Long> { emitter ->
            val conversationDao = HytDatabase.get().conversationDao()
            var conversationId = conversationDao.getId(hytConversation.identifier, hytConversation.peer)
            // getId returning 0 means no conversation row exists for this user and peer yet, so
            // one is inserted and its id is used.
            if (conversationId == 0L) conversationId = conversationDao.insert(hytConversation)
            message.conversionId = conversationId.toInt()
            val msgDao = HytDatabase.get().messageDao()
            // Only sounds and pictures have a file to fetch. Every other type is inserted at once.
            if (message.messageType == HytMessageType.SOUND || message.messageType == HytMessageType.PICTURE) {
                val url = message.url!!
                // For user "u1", message "m1" and url ".../a.png", the name is "u1_m1.png".
                val name = "${IMManager.userId}_${message.id}${url.substring(url.lastIndexOf("."))}"
                // Pictures go to the image directory and sounds to the voice directory, under the
                // same file name.
                val path = when (message.messageType) {
                    HytMessageType.PICTURE -> LocalFileUtils.getImageFileDir(IMManager.mContext) + File.separator + name
                    else -> LocalFileUtils.getVoiceFileDir(IMManager.mContext) + File.separator + name
                }
                // This object's retry counter is decremented in place by downloadFile.
                val getInfo = FileHttpWorker.GetInfo(url, path)
                // 下载声音、图片
                downloadFile(getInfo, { fileLocalPath ->
                    message.path = fileLocalPath
                    // Measuring the file and writing image info run off the download callback's
                    // thread, on io.
                    Single.create<Unit> {
                        if (message.messageType == HytMessageType.SOUND) {
                            // For sounds, the duration is read from the downloaded file.
                            message.duration = RecordAudioUtils.getVoiceDuration(fileLocalPath)
                        } else {
                            // For pictures, image info built from the file and message id goes
                            // into its own table before the message row.
                            val imageInfo = HytImageInfoDao.getImageInfo(fileLocalPath, message.id)
                            HytDatabase.get().imageInfoDao().insert(imageInfo)
                        }
                        // The row is inserted only after the file is downloaded and measured.
                        emitter.onSuccess(msgDao.insert(message))
                    }.subscribeOn(Schedulers.io()).subscribe()
                }) {
                    // Every attempt failed: the message is stored without a file, and its chat row
                    // downloads it again when shown.
                    emitter.onSuccess(msgDao.insert(message))
                }
            } else {
                emitter.onSuccess(msgDao.insert(message))
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { rowId: Long ->
            if (rowId == -1L) return@subscribe
            EventBus.getDefault().post(HXIMMsgEvent())
            mListeners.forEach { listener -> listener.onNewMessage(message) }
            // 发送通知 (keyed by the IM conversation's peer, as the chat records it in currentPeer)
            if (HytMessageType.notSys(message.messageType!!) && IMManager.currentPeer != peer) {
                // The server is asked, by the message's subId, whether a notification is allowed.
                ApiService.get().queryInformStatus(QueryInformStatusReq(message.subId)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({ res ->
                        if (res.code == "1") {
                            val data = res.data
                            if (data.isHasPermission)
                                NotificationMgr.doOnNotify(peer, message.data!!, message)
                        }
                    }) {
                        // No answer (e.g. no network): no notice.
                    }

            }
        }
    }


    // 递归下载文件
    private fun downloadFile(info: FileHttpWorker.GetInfo, success: (String) -> Unit, failed: () -> Unit) {
        // Each failure decrements retry before trying again, so a retry of 3 allows at most three
        // attempts. Once retry is 0, failed is called instead.
        if (info.retry == 0) {
            // Once retries run out, failed is called and the caller stores the message without a
            // file.
            failed()
            return
        }
        // On success the local path is passed straight to success. On failure the counter drops by
        // one and the call repeats itself.
        FileHttpWorker.get(info, success) {
            info.retry--
            downloadFile(info, success, failed)
        }
    }
}
