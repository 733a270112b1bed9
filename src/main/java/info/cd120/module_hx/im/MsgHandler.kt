/*
 * Connects one chat screen (peer, chat type and appointment data) to a Tencent IM conversation and
 * the local database. An outgoing message is first stored as a HytMessage in Sending state and
 * shown through chatView. It is then packed into a TIMMessage that carries an optional text
 * element plus a custom element holding the serialized HytData, and sent. The send callback
 * records Success or Fail through notify, which both persists the status and updates the view.
 * Media files are uploaded before sending, and incoming messages reach the view through
 * onNewMessage.
 */
package info.cd120.module_hx.im

import android.annotation.SuppressLint

import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageOfflinePushSettings
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.TIMValueCallBack

import info.cd120.module_hx.im.business.ChatView
import info.cd120.module_hx.im.business.ListItem
import info.cd120.module_hx.im.business.MessageListener
import info.cd120.module_hx.im.db.DbWorker
import info.cd120.module_hx.im.db.HytDatabase
import info.cd120.module_hx.im.db.HytDirectionType
import info.cd120.module_hx.im.db.HytMessageType
import info.cd120.module_hx.im.db.HytSendStatusType
import info.cd120.module_hx.im.db.dao.HytImageInfoDao
import info.cd120.module_hx.im.db.entity.HytConversation
import info.cd120.module_hx.im.db.entity.HytData
import info.cd120.module_hx.im.db.entity.HytMessage
import info.cd120.module_hx.im.other.ChatType
import info.cd120.module_hx.im.other.MsgParser
import info.cd120.module_hx.im.utils.FileHttpWorker
import info.cd120.module_hx.im.utils.FileHttpWorker.PutInfo
import info.cd120.module_hx.im.utils.RecordAudioUtils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Date

/**
 * 消息处理者--处理与当前所在聊天框的事务
 */
@SuppressLint("CheckResult")
class MsgHandler(
  val peer: String,
  val chatType: ChatType,
  val data: HytData,
  val chatView: ChatView
) : MessageListener {
  private val TAG = "MsgHandler"

  init {
    // Registering in the constructor lets TXMsgListener deliver incoming messages to onNewMessage
    // as soon as the handler exists.
    TXMsgListener.addListener(this)
  }

  /**
   * Lazy, so the SDK conversation is looked up only on the first send; Group maps to a group
   * conversation and any other chat type to C2C.
   */
  private val timConversation by lazy {
    TIMManager.getInstance().getConversation(
      if (chatType == ChatType.Group) TIMConversationType.Group else TIMConversationType.C2C, peer
    )
  }

  /**
   * 拉取消息
   */
  fun pull(subId: List<String>, amount: Int, offset: Long) {
    // The query runs on the io scheduler, and results arrive on the main thread because subscribe
    // touches chatView.
    Single.create<List<HytMessage>> {
      val dao = HytDatabase.getMessageDao()
      // An offset of 0 loads the newest page of amount messages; any other value is passed on to
      // the query as the paging point.
      if (offset == 0L) {
        it.onSuccess(dao.getPreviousMessages(subId, amount))
      } else {
        it.onSuccess(dao.getPreviousMessages(subId, amount, offset))
      }
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe { messages ->
        val data = mutableListOf<ListItem>()
        messages.forEach { msg ->
          if (msg.direction == HytDirectionType.Send && msg.sendStatus == HytSendStatusType.Sending) {
            msg.sendStatus = HytSendStatusType.Fail
          }
          data.add(MsgParser.parse(msg))
        }
        chatView.onPrevious(data)
      }
  }

  /**
   * 重发已经存在的消息
   */
  fun reSendMsg(message: HytMessage) {
    val msg = TIMMessage()
    // The Sending status is stored and shown before any work starts, so the error branch can later
    // turn it back to Fail.
    notify(message, HytSendStatusType.Sending)

    val type = message.messageType
    val data = message.data!!

    Single.create<HytMessage> {
      // Non-text messages without an attacheUrl are uploaded again synchronously on the io thread,
      // and an empty URL ends the Single with an error; media that already has a URL skips the
      // upload and gets no text element.
      if (type != HytMessageType.TEXT && data.attacheUrl.isNullOrEmpty()) {
        val url = FileHttpWorker.syncPut(PutInfo(message.path!!, IMManager.userId))
        if (url.isNotEmpty()) {
          data.attacheUrl = url
        } else {
          it.onError(Exception("File uploaded failed!"))
          return@create
        }
      } else if (type == HytMessageType.TEXT) {
        val elem = TIMTextElem()
        elem.text = message.body
        msg.addElement(elem)
      }

      // 自定义数据
      val customElem = TIMCustomElem()
      // The custom element carries the bytes of HytData.toString, which includes any URL set just
      // above.
      customElem.data = data.toString().toByteArray()
      msg.addElement(customElem)

      it.onSuccess(message)
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe({ m ->
        sendMsg(m, msg)
      }, {
        notify(message, HytSendStatusType.Fail)
      })
  }

  /**
   * 发送文本消息
   */
  fun sendText(text: String) {
    // The SDK message is created first so its msgId becomes the id of both the local record and
    // the HytData copy.
    val msg = TIMMessage()
    val hytMsg = newMsg(msg)
    hytMsg.messageType = HytMessageType.TEXT
    hytMsg.subId = data.appointmentId
    hytMsg.body = text

    val data = copyData(msg.msgId)
    data.msgType = HytMessageType.TEXT.name
    hytMsg.data = data

    // 文本消息
    val elem = TIMTextElem()
    elem.text = text
    msg.addElement(elem)

    // 离线推送
    val messageOfflinePushSettings = TIMMessageOfflinePushSettings()
    messageOfflinePushSettings.androidSettings.notifyMode = TIMMessageOfflinePushSettings.NotifyMode.Custom
    // For example, doctorName "A" with text "hi" gives the push description "A:hi".
    messageOfflinePushSettings.descr = data.doctorName + ":" + text
    msg.offlinePushSettings = messageOfflinePushSettings


    // 自定义数据
    val customElem = TIMCustomElem()
    customElem.data = data.toString().toByteArray()
    msg.addElement(customElem)

    // 保存
    val insert = HytDatabase.getMessageDao().insert(hytMsg).toInt()
    if (insert != -1) {
      chatView.onNewMsg(hytMsg)
      sendMsg(hytMsg, msg)
    }
  }

  /**
   * 发送多媒体消息
   */
  fun sendMedia(path: String, mediaType: HytMessageType) {
    val msg = TIMMessage()
    val hytMsg = newMsg(msg)
    hytMsg.messageType = mediaType
    hytMsg.path = path
    hytMsg.subId = data.appointmentId

    val data = copyData(msg.msgId)
    data.msgType = mediaType.name
    hytMsg.data = data

    // 离线推送
    val messageOfflinePushSettings = TIMMessageOfflinePushSettings()
    // PICTURE gets the picture label, and every other media type gets the voice label.
    messageOfflinePushSettings.descr = when (mediaType) {
      HytMessageType.PICTURE -> {
        data.doctorName + ":[图片]"
      }
      else -> {
        data.doctorName + ":[语音]"
      }
    }
    msg.offlinePushSettings = messageOfflinePushSettings

    if (mediaType == HytMessageType.PICTURE) {
      // Pictures store image info keyed by path and message id; other types put the file's voice
      // duration on both the record and the sent HytData.
      val imageInfo = HytImageInfoDao.getImageInfo(path, hytMsg.id)
      HytDatabase.getImageInfoDao().insert(imageInfo)
    } else {
      val voiceDuration = RecordAudioUtils.getVoiceDuration(path)
      hytMsg.duration = voiceDuration
      data.duration = voiceDuration
    }

    val insert = HytDatabase.getMessageDao().insert(hytMsg).toInt()
    if (insert != -1) {
      chatView.onNewMsg(hytMsg)
      val putInfo = PutInfo(path, IMManager.userId)
      // The custom element is added only after a successful upload, so the message never goes out
      // without its URL; on upload failure, attacheUrl stays empty and reSendMsg will upload
      // again.
      FileHttpWorker.asyncPut(putInfo, { url ->
        data.attacheUrl = url
        HytDatabase.getMessageDao().update(hytMsg)
        // 自定义数据
        val customElem = TIMCustomElem()
        customElem.data = data.toString().toByteArray()

        msg.addElement(customElem)
        sendMsg(hytMsg, msg)
      }, {
        notify(hytMsg, HytSendStatusType.Fail)
      })
    }
  }

  /**
   * 构造新消息(未添加自定义数据)
   */
  private fun newMsg(msg: TIMMessage): HytMessage {
    val message = HytMessage(msg.msgId)
    message.sender = IMManager.userId
    message.receiver = peer
    message.direction = HytDirectionType.Send
    message.sendStatus = HytSendStatusType.Sending
    // The SDK timestamp is in seconds, so it is multiplied by 1000 to get Date milliseconds.
    message.date = Date(msg.timestamp() * 1000)

    message.conversionId = checkConversation()

    return message
  }


  /*检查会话*/
  private fun checkConversation(): Int {
    val hytConversationDao = HytDatabase.get().conversationDao()
    var id = hytConversationDao.getId(IMManager.userId, peer)

    // An id of 0 means no conversation exists yet for this user and peer, so one is inserted and
    // its new row id is used.
    if (id == 0L) {
      id = hytConversationDao.insert(HytConversation(IMManager.userId, peer))
    }
    return id.toInt()
  }

  /*回调给view*/
  private fun notify(hytMsg: HytMessage, status: HytSendStatusType) {
    hytMsg.sendStatus = status
    DbWorker.update(hytMsg)
    chatView.onMsgUpdate(hytMsg)
  }

  /*发送消息*/
  private fun sendMsg(message: HytMessage, msg: TIMMessage) {
    // Each branch of the callback persists the final status and refreshes the view through notify.
    timConversation.sendMessage(msg, object : TIMValueCallBack<TIMMessage> {
      override fun onSuccess(p0: TIMMessage?) {
        notify(message, HytSendStatusType.Success)
      }

      override fun onError(errorCode: Int, errorInfo: String?) {
        notify(message, HytSendStatusType.Fail)
      }
    })
  }

  override fun onNewMessage(message: HytMessage) {
    // Only messages with this chat's appointmentId are passed on; all others are ignored here.
    if (message.subId == data.appointmentId) {
      chatView.onNewMsg(message)
    }
  }

  /**
   * 复制一份当前用户的app数据(作为接受方的app数据)
   */
  private fun copyData(id: String): HytData {
    // Builds a new HytData for each outgoing message from this chat's data, with this message's id
    // and fixed userAction and application codes.
    val data = HytData()
    data.msgId = id
    data.userAction = 2000
    data.businessCode = this.data.businessCode
    data.appointmentId = this.data.appointmentId
    data.doctorName = this.data.doctorName
    data.hospitalCode = this.data.hospitalCode
    data.isTeam = this.data.isTeam
    data.applicationCode = "hytys"
    data.toApplicationCode = "hytdz"
    data.doctorHeadUrl = this.data.doctorHeadUrl
    data.doctorName = this.data.doctorName
    return data
  }
}
