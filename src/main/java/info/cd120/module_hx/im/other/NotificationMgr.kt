/*
 * Posts and cancels chat notifications, keeping one id per peer. doOnNotify gives each peer a
 * stable id from a counter that starts at 100. It then builds a PendingIntent that opens
 * OnlineChattingActivity with ChatProps for that peer and posts a grouped, max-priority,
 * auto-cancelling notification with the default sound. cancelNotification looks up the same id to
 * remove it. Both methods take their context from HXManger.context and share the peer-to-id map.
 */
package info.cd120.module_hx.im.other

import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager

import androidx.collection.ArrayMap
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import info.cd120.module_hx.HXManger
import info.cd120.module_hx.R
import info.cd120.module_hx.im.db.HytMessageType
import info.cd120.module_hx.im.db.entity.HytData
import info.cd120.module_hx.im.db.entity.HytMessage
import info.cd120.module_hx.online.OnlineChattingActivity

object NotificationMgr {

    /**
     * This is the next id to hand out: the first peer gets 100, the second 101, and so on.
     */
    private var NOTIFY_ID = 100
    private const val NOTIFICATION_GROUP = "info.cd120.module_hx.notification_group"

    private val ID_MAP: ArrayMap<String, Int> by lazy {
        ArrayMap<String, Int>()
    }

    fun cancelNotification(peer: String) {
        val context = HXManger.context
        // A peer with no id has never been notified here, so nothing is cancelled.
        ID_MAP[peer]?.let {
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.cancel(it)
        }
    }

    fun doOnNotify(peer: String, data: HytData, message: HytMessage) {
        val context = HXManger.context
        // Each peer keeps one id, so a new message replaces that peer's notification instead of
        // adding another, and its own PendingIntent (the id is the request code).
        // Ids are never removed from the map.
        val id = ID_MAP[peer] ?: let {
            val n = NOTIFY_ID
            NOTIFY_ID += 1
            ID_MAP[peer] = n
            return@let n
        }
        val intent = Intent(context, OnlineChattingActivity::class.java)
        val props = ChatProps(peer, data.appointmentId)
        intent.putExtra("props", props)
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // request code. A tap then opens the latest appointment for that peer.
        val pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent
            .FLAG_UPDATE_CURRENT)

        val contentTitle = data.doctorName.let {
            // A null or empty doctor name falls back to the fixed app title.
            if (!it.isNullOrEmpty()) it else "康达通"
        }

        // Any type other than text or sound is shown as an image
        val contentText = when(message.messageType) {
            HytMessageType.TEXT -> message.body
            HytMessageType.SOUND -> "[语音]"
            else -> "[图片]"
        }
        val builder = NotificationCompat.Builder(context)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setContentIntent(pendingIntent)
            .setTicker(contentText)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setGroup(NOTIFICATION_GROUP)
            .setAutoCancel(true)
        val alarmSound = RingtoneManager
            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        builder.setSound(alarmSound)
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        // Because this peer's id is reused, this call replaces the notification previously shown
        // for that peer.
        notificationManagerCompat.notify(id, builder.build())
    }
}
