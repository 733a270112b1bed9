/*
 * Drives the online chat activity end to end under Robolectric. Each test opens
 * OnlineChattingActivity for a peer and a case, acts through its views, and checks three places:
 * the adapter's rows, the stored messages, and the messages the IM conversation received. The
 * tests cover paging through history, copying and resending text; uploading, sending, previewing
 * and playing voice and pictures; storing, showing, reading and notifying incoming messages; and
 * fetching media again after a failure while recycled rows are cleared.
 */
package info.cd120.module_hx

import android.app.Activity
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMTextElem
import info.cd120.module_hx.im.IMManager
import info.cd120.module_hx.im.db.HytDatabase
import info.cd120.module_hx.im.db.HytDirectionType
import info.cd120.module_hx.im.db.HytMessageType
import info.cd120.module_hx.im.db.HytReadStatusType
import info.cd120.module_hx.im.db.HytSendStatusType
import info.cd120.module_hx.im.db.entity.HytData
import info.cd120.module_hx.im.db.entity.HytMessage
import info.cd120.module_hx.im.other.ChatProps
import info.cd120.module_hx.im.utils.FileHttpWorker
import info.cd120.module_hx.im.utils.JsonUtil
import info.cd120.module_hx.im.utils.MediaPlayUtils
import info.cd120.module_hx.im.utils.RecordAudioUtils
import info.cd120.module_hx.im.view.ChattingFooter
import info.cd120.module_hx.im.view.ImagePreviewView
import info.cd120.module_hx.im.view.PullRecyclerView
import info.cd120.module_hx.online.OnlineChattingActivity
import io.reactivex.plugins.RxJavaPlugins
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ChatTest : HostTest() {
    /**
     * Patient account used as the C2C peer of case A1003.
     */
    private val p3 = "2000000000000000003*EHOS_PATIENT"
    /**
     * A getter, so each use fetches the dao from HytDatabase again.
     */
    private val dao get() = HytDatabase.getMessageDao()

    private fun open(peer: String, adm: String): OnlineChattingActivity {
        // Waits for at least six stored messages before the activity starts, so its first load
        // finds them.
        idleUntil { dao.getAll().size >= 6 }
        val intent = Intent(RuntimeEnvironment.getApplication(), OnlineChattingActivity::class.java)
            .putExtra("props", ChatProps(peer, adm))
        // setup() drives the activity through create, start and resume and makes it visible before
        // returning it.
        return Robolectric.buildActivity(OnlineChattingActivity::class.java, intent).setup().get()
    }

    private fun row(rv: RecyclerView, i: Int): View {
        // A RecyclerView has holders only for laid-out positions, so it scrolls first and waits
        // for the layout pass.
        rv.scrollToPosition(i)
        idleUntil { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Custom element carrying the JSON as UTF-8 bytes, the form the chat's structured payloads
     * take below.
     */
    private fun custom(json: String) = TIMCustomElem().apply { data = json.toByteArray() }

    @Test fun caseHistorySyncTextAndResend() {
        idleUntil { dao.getAll().size == 6 }
        (1..20).forEach { i ->
            dao.insert(HytMessage("old$i").apply {
                // A date of i seconds after the epoch makes old1 the oldest, so old1 and old2 fall
                // off the newest page.
                subId = "A1003"; body = "旧$i"; date = Date(i * 1000L); messageType = HytMessageType.TEXT
                direction = HytDirectionType.Receive; readStatus = HytReadStatusType.Had
            })
        }
        val a = open(p3, "A1003")
        val list = a.findViewById<PullRecyclerView>(R.id.list)
        val rv = list.myRecyclerView
        // The newest page holds old3..old20, M6 and M8 (from the login sync); getIMRecord adds M7
        // and skips the two stored ones.
        idleUntil { dao.getSubAmount("A1003") == 23 && rv.adapter!!.itemCount == 21 }
        assertEquals("孙小宝", a.title)
        // An upward overscroll of 2000 px followed by a stop starts a refresh; the earlier page
        // brings old1 and old2, giving 21 + 2 = 23 rows.
        list.onNestedScroll(rv, 0, 0, 0, -2000)
        list.onStopNestedScroll(rv)
        idleUntil { !list.isRefreshing }
        assertEquals(23, rv.adapter!!.itemCount)
        // Row 0 is now the oldest message.
        assertEquals("旧1", (row(rv, 0).findViewById<TextView>(R.id.chat_tv)).text)
        // "复制" on a text bubble copies its text.
        row(rv, 0).findViewById<View>(R.id.content).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        assertEquals("旧1", (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals("王芳医生已将咨询转给李明医生", (row(rv, 20).findViewById<TextView>(R.id.system_tip)).text)

        // This conversation collects what the chat actually sent, which is checked apart from the
        // stored copy.
        val conv = TIMManager.getInstance().getConversation(TIMConversationType.C2C, p3)
        a.findViewById<EditText>(R.id.chatting_content_et).setText("多喝水")
        a.findViewById<View>(R.id.chatting_send_btn).performClick()
        idleUntil { conv.messages.size == 1 }
        assertEquals("多喝水", (conv.messages[0].getElement(0) as TIMTextElem).text)

        // Arms a failure with code 6200 for the next send; the message is still stored, marked
        // Fail.
        TIMManager.getInstance().failNextSend(6200, "network")
        a.findViewById<EditText>(R.id.chatting_content_et).setText("再见")
        a.findViewById<View>(R.id.chatting_send_btn).performClick()
        idleUntil { dao.getAll().any { it.body == "再见" && it.sendStatus == HytSendStatusType.Fail } }
        // Both sends add a row: 23 + 2 = 25, with the failed one last at index 24.
        assertEquals(25, rv.adapter!!.itemCount)
        val status = row(rv, 24).findViewById<View>(R.id.send_status)
        // The status mark appears once the failure is stored; tapping it asks whether to resend,
        // and the positive button confirms.
        idleUntil { status.visibility == View.VISIBLE }
        status.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { conv.messages.size == 2 }
        assertEquals("再见", (conv.messages[1].getElement(0) as TIMTextElem).text)
        // first finds the single stored copy of this text, which the resend moved from Fail to
        // Success.
        assertEquals(HytSendStatusType.Success, dao.getAll().first { it.body == "再见" }.sendStatus)
    }

    @Test fun voiceAndPictureUploadedSentPreviewedPlayed() {
        val a = open(p3, "A1003")
        val rv = a.findViewById<PullRecyclerView>(R.id.list).myRecyclerView
        // Without extra history the case shows three rows, so new sends land at index 3 and after.
        idleUntil { rv.adapter!!.itemCount == 3 }
        val conv = TIMManager.getInstance().getConversation(TIMConversationType.C2C, p3)
        val voice = File(a.cacheDir, "v.amr").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Registers a 3000 ms duration for this file, which the sent payload reports as 3 seconds.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(voice.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        // A file with no readable duration counts as none.
        assertEquals(0, RecordAudioUtils.getVoiceDuration(File(a.cacheDir, "x.amr").apply { writeBytes(byteArrayOf(1)) }.path))
        // The first send fails after the upload; the resend carries the voice's data alone.
        TIMManager.getInstance().failNextSend(6200, "network")
        // Hands the file to the footer as a finished recording; it becomes row 3.
        a.findViewById<ChattingFooter>(R.id.footer).onAudioComplete(voice.path)
        val status = row(rv, 3).findViewById<View>(R.id.send_status)
        idleUntil { status.visibility == View.VISIBLE }
        status.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { conv.messages.size == 1 }
        assertEquals(1L, conv.messages[0].elementCount)
        // The payload is HytData JSON; its attacheUrl must serve the same bytes as the recorded
        // file, which proves the upload.
        val sent = JsonUtil.gson.fromJson(String((conv.messages[0].getElement(0) as TIMCustomElem).data), HytData::class.java)
        assertEquals(HytMessageType.SOUND.name, sent.msgType)
        assertEquals(3, sent.duration)
        assertTrue(URL(sent.attacheUrl).readBytes().contentEquals(voice.readBytes()))

        // Item 0 captures a photo, item 1 picks one; either is compressed, uploaded and sent. A
        // capture that leaves no photo (item -1) sends nothing, and leaves no error unhandled.
        val errors = mutableListOf<Throwable>()
        // Collects errors that reach RxJava's global handler, so the loop can assert that none
        // occurred.
        RxJavaPlugins.setErrorHandler { errors += it }
        for (item in -1..1) {
            a.findViewById<View>(R.id.chatting_attach_btn).performClick()
            idleUntil { a.findViewById<ChattingFooter>(R.id.footer).findViewWithTag<View>("img") != null }
            a.findViewById<ChattingFooter>(R.id.footer).findViewWithTag<View>("img").performClick()
            // maxOf maps -1 to item 0, so both capture runs open the camera.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(maxOf(item, 0))
            var req: Intent? = null
            idleUntil { shadowOf(a).nextStartedActivityForResult?.intent?.also { req = it } != null }
            assertEquals(if (item < 1) MediaStore.ACTION_IMAGE_CAPTURE else Intent.ACTION_GET_CONTENT, req!!.action)
            // A capture must write the photo to the path the chat put in EXTRA_OUTPUT; a pick uses
            // p.png.
            val photo = if (item == 0) File(req!!.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!) else File(a.cacheDir, "p.png")
            if (item >= 0) FileOutputStream(photo).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            // Capture results carry no data because the camera writes to the output file; a pick
            // returns p.png's Uri.
            shadowOf(a).receiveResult(req, Activity.RESULT_OK, if (item < 1) null else Intent().setData(Uri.fromFile(photo)))
            if (item < 0) continue
            // Message 0 is the voice, so there are 2 messages after item 0 and 3 after item 1, and
            // each picture sits at 1 + item.
            idleUntil { conv.messages.size == 2 + item }
            val pic = JsonUtil.gson.fromJson(String((conv.messages[1 + item].getElement(0) as TIMCustomElem).data), HytData::class.java)
            assertEquals(HytMessageType.PICTURE.name, pic.msgType)
            assertTrue(pic.attacheUrl!!.isNotEmpty())
        }
        assertEquals(listOf<Throwable>(), errors)
        // Restores the default handler so later tests see unhandled errors again.
        RxJavaPlugins.reset()

        // Rows 3, 4 and 5 are the voice and the two pictures, so row 4 is the first picture.
        row(rv, 4).findViewById<View>(R.id.chat_iv).performClick()
        assertEquals(View.VISIBLE, a.findViewById<ImagePreviewView>(R.id.preview).visibility)
        // Closes the preview before the voice row is tapped.
        a.onBackPressed()
        row(rv, 3).findViewById<View>(R.id.chat_voice).performClick()
        assertEquals(3, MediaPlayUtils.getInstance().currentPosition)
    }

    @Test fun incomingStoredShownReadNotifiedAndCardsOpenPages() {
        // Group G1002 is the peer of case A1002, so this chat runs as a group chat.
        val a = open("G1002", "A1002")
        // A1002 allows notices, but its chat is open: its messages are shown, not notified.
        val p2 = "2000000000000000002*EHOS_PATIENT"
        val rv = a.findViewById<PullRecyclerView>(R.id.list).myRecyclerView
        idleUntil { rv.adapter!!.itemCount == 3 }
        val im = TIMManager.getInstance()
        // msgId X1 lets the stored copy be looked up by id.
        val data = HytData().apply { msgId = "X1"; userAction = 2000; msgType = "TEXT"; appointmentId = "A1002" }
        // The text element and the HytData payload arrive in one message; the row shows the text,
        // and the store keeps the payload's id.
        im.receive(TIMConversationType.Group, "G1002", p2, TIMTextElem().apply { text = "好多了" }, custom(data.toString()))
        idleUntil { rv.adapter!!.itemCount == 4 }
        // This payload's data.text becomes a system tip row, as row 4 checks.
        im.receive(TIMConversationType.Group, "G1002", p2, custom("""{"messageType":1,"admissionId":"A1002","data":{"text":"患者已付款"}}"""))
        idleUntil { rv.adapter!!.itemCount == 5 }
        // Here data is itself a JSON string; its mosDrugId reaches the page opened from the card's
        // button.
        im.receive(TIMConversationType.Group, "G1002", p2, custom("""{"messageType":2,"businessCode":"drug","admissionId":"A1002","data":"{\"mosDrugId\":\"D9\"}"}"""))
        idleUntil { rv.adapter!!.itemCount == 6 }
        assertEquals("好多了", row(rv, 3).findViewById<TextView>(R.id.chat_tv).text)
        // Stored as read because its chat is open.
        assertEquals(HytReadStatusType.Had, dao.getMessage("X1")!!.readStatus)
        // A patient's message in the group is kept in the conversation the chat sends in.
        assertEquals(HytDatabase.get().conversationDao().getId(IMManager.userId, "G1002").toInt(), dao.getMessage("X1")!!.conversionId)
        assertEquals("患者已付款", row(rv, 4).findViewById<TextView>(R.id.system_tip).text)
        row(rv, 5).findViewById<View>(R.id.btn).performClick()
        val page = shadowOf(a).nextStartedActivity
        // The card opens a ReactNativeActivity with the payload's fields in its params bundle.
        assertEquals(ReactNativeActivity::class.java.name, page.component!!.className)
        assertEquals("D9", page.getBundleExtra("params")!!.getString("mosDrugId"))

        // Another chat's message is stored unread and notified, as A1001 allows it.
        val p1 = "2000000000000000001*EHOS_PATIENT"
        val other = HytData().apply { msgId = "X2"; userAction = 2000; msgType = "TEXT"; appointmentId = "A1001"; doctorName = "李明" }
        // A C2C message for A1001, not the open case A1002.
        im.receive(TIMConversationType.C2C, p1, p1, TIMTextElem().apply { text = "在吗" }, custom(other.toString()))
        val nm = shadowOf(a.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        idleUntil { nm.allNotifications.size == 1 }
        assertEquals(HytReadStatusType.None, dao.getMessage("X2")!!.readStatus)
        assertEquals(1, nm.allNotifications.size)
        val tap = shadowOf(nm.allNotifications[0].contentIntent).savedIntent.getParcelableExtra<ChatProps>("props")!!
        assertEquals(p1 to "A1001", tap.peer to tap.subId)
        // The open chat stays at 6 rows, so another case's message is not shown here.
        assertEquals(6, rv.adapter!!.itemCount)
        // A third chat's notice keeps its own tap: each notice opens its own chat.
        val p4 = "2000000000000000004*EHOS_PATIENT"
        val fourth = HytData().apply { msgId = "X3"; userAction = 2000; msgType = "TEXT"; appointmentId = "A1004" }
        im.receive(TIMConversationType.C2C, p4, p4, TIMTextElem().apply { text = "复查" }, custom(fourth.toString()))
        idleUntil { nm.allNotifications.size == 2 }
        // Notices are keyed by the case their tap opens; two distinct keys show the second notice
        // did not replace the first one's intent.
        val taps = nm.allNotifications.associateBy { shadowOf(it.contentIntent).savedIntent.getParcelableExtra<ChatProps>("props")!!.subId }
        assertEquals(setOf("A1001", "A1004"), taps.keys)
        // Opening that chat from the notice reads it and clears the notice.
        Robolectric.buildActivity(OnlineChattingActivity::class.java, shadowOf(taps["A1001"]!!.contentIntent).savedIntent).setup()
        assertEquals(HytReadStatusType.Had, dao.getMessage("X2")!!.readStatus)
        // Only A1004's notice is left.
        assertEquals(listOf(taps["A1004"]), nm.allNotifications)
    }

    @Test fun mediaFetchedAgainAfterFailureAndRecycledRowsCleared() {
        idleUntil { dao.getAll().size == 6 }
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // Uploads a 10x10 PNG under folder u, which the media rows below address as files/u/name.
        fun put(name: String) = FileHttpWorker.syncPut(FileHttpWorker.PutInfo(File(dir, name).apply {
            FileOutputStream(this).use { Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.path, "u"))
        val p1 = "2000000000000000001*EHOS_PATIENT"
        fun media(id: String, type: HytMessageType, file: String) = dao.insert(HytMessage(id).apply {
            // Each row points at the server URL of its file; the stored path is set once that file
            // is fetched.
            subId = "A1001"; messageType = type; url = "${BuildConfig.API_HOST}/files/u/$file"; duration = 2; date = Date()
            direction = HytDirectionType.Receive; readStatus = HytReadStatusType.Had
        })
        put("a.png")
        put("c.amr")
        media("I1", HytMessageType.PICTURE, "a.png")
        media("V0", HytMessageType.SOUND, "c.amr")
        // A picture and a voice whose files are not on the server yet.
        media("X1", HytMessageType.PICTURE, "d.png")
        media("X2", HytMessageType.SOUND, "e.amr")
        val a = open(p1, "A1001")
        val rv = a.findViewById<PullRecyclerView>(R.id.list).myRecyclerView
        val adapter = rv.adapter as MultiTypeAdapter
        // Adapter position of the message with the given id.
        fun at(id: String) = adapter.items.indexOfFirst { it is HytMessage && it.id == id }
        idleUntil { at("X2") >= 0 }
        // A row rebound to a message whose file is not in keeps nothing of its last message.
        fun reboundKeeps(from: String, to: String, tap: Int, shown: (View) -> Boolean): Boolean {
            val h = rv.getChildViewHolder(row(rv, at(from)))
            // Waits until the loaded message's file is in and its tap listener is set, so that
            // something could be carried over.
            idleUntil { h.itemView.findViewById<View>(tap).hasOnClickListeners() }
            adapter.bindViewHolder(h, at(to))
            val kept = h.itemView.findViewById<View>(tap).hasOnClickListeners() || shown(h.itemView)
            adapter.bindViewHolder(h, at(from))
            return kept
        }
        assertFalse(reboundKeeps("I1", "X1", R.id.chat_iv) { it.findViewById<ImageView>(R.id.chat_iv).drawable != null })
        assertFalse(reboundKeeps("V0", "X2", R.id.chat_voice) { it.findViewById<View>(R.id.voice_length).visibility == View.VISIBLE })
        // Once those fetches have failed, the files come in on the next bind.
        val end = System.currentTimeMillis() + 1000
        // Spins for one second of wall-clock time so both failed fetches settle before the files
        // exist.
        idleUntil { System.currentTimeMillis() > end }
        put("d.png")
        put("e.amr")
        // Rebinding every row and scrolling to both makes the chat fetch again; paths on the
        // stored messages show the files arrived.
        adapter.notifyDataSetChanged()
        row(rv, at("X1"))
        row(rv, at("X2"))
        idleUntil { dao.getMessage("X1")!!.path != null && dao.getMessage("X2")!!.path != null }
    }
}
