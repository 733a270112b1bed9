/*
 * Runs video calls from a group chat through several endings: joined then hung up from the chat's
 * call view, refused by a signal message, cancelled on the calling screen, a failed room entry,
 * and the chat closing mid-call. dial opens the attachment panel and taps the video item. call
 * also waits for the CallActivity started for result and checks the call flag and room state.
 * CallMgr's static state and the shared TRTCCloud instance carry across stages, so each stage
 * waits for the flag to clear and the call fragment to go before the next starts.
 */
package info.cd120.module_hx

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMManager
import com.tencent.trtc.TRTCCloud
import info.cd120.module_hx.im.db.HytDatabase
import info.cd120.module_hx.im.other.ChatProps
import info.cd120.module_hx.im.video.CallActivity
import info.cd120.module_hx.im.video.CallMgr
import info.cd120.module_hx.im.view.ChattingFooter
import info.cd120.module_hx.online.OnlineChattingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoCallTest : HostTest() {

    @Test fun callJoinedMinimisedHungUpThenRefused() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Waits for the six start-up messages to be stored so that later counts of stored messages
        // stay stable.
        idleUntil { HytDatabase.getMessageDao().getAll().size == 6 }
        val chat = Robolectric.buildActivity(OnlineChattingActivity::class.java,
            Intent(app, OnlineChattingActivity::class.java).putExtra("props", ChatProps("G1002", "A1002"))).setup()
        val a = chat.get()
        val footer = a.findViewById<ChattingFooter>(R.id.footer)
        var intent: Intent? = null
        fun dial() {
            a.findViewById<View>(R.id.chatting_attach_btn).performClick()
            idleUntil { footer.findViewWithTag<View>("video") != null }
            footer.findViewWithTag<View>("video").performClick()
        }
        fun call(): CallActivity {
            dial()
            // The calling screen is started for result, and the captured intent is reused later to
            // feed that result back to the chat.
            idleUntil { shadowOf(a).nextStartedActivityForResult?.intent?.also { intent = it } != null }
            assertEquals(CallActivity::class.java.name, intent!!.component!!.className)
            assertTrue(CallMgr.isVideoing && TRTCCloud.sharedInstance(a).isInRoom)
            return Robolectric.buildActivity(CallActivity::class.java, intent).setup().get()
        }
        val patient = "2000000000000000002*EHOS_PATIENT"

        val screen = call()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Five seconds pass before the remote user joins, which the chronometer check below relies
        // on.
        TRTCCloud.sharedInstance(a).remoteUserEnter(patient)
        idleUntil { screen.isFinishing }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.root).visibility)
        // The timer counts from the join, not from entering the room 5 s earlier.
        assertEquals(SystemClock.elapsedRealtime(), a.findViewById<Chronometer>(R.id.chronometer).base)
        a.findViewById<View>(R.id.minimize).performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.local).visibility)
        a.findViewById<View>(R.id.remote).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.local).visibility)
        // Back does not finish the chat during a call.
        a.onBackPressed()
        assertFalse(a.isFinishing)
        a.findViewById<View>(R.id.hang).performClick()
        // Hanging up in the chat clears the call flag and removes the call fragment from the
        // container.
        idleUntil { !CallMgr.isVideoing && a.supportFragmentManager.findFragmentById(R.id.container) == null }

        // The patient refuses: a VIDEO signal with userAction 2002 closes the calling screen.
        val refused = call()
        // The stored count is taken before the signal, so the later check shows that the signal is
        // not saved as a chat message.
        val stored = HytDatabase.getMessageDao().getAll().size
        val signal = TIMCustomElem().apply { data = """{"msgType":"VIDEO","userAction":2002}""".toByteArray() }
        TIMManager.getInstance().receive(TIMConversationType.Group, "G1002", patient, signal)
        idleUntil { refused.isFinishing && !CallMgr.isVideoing }
        assertFalse(TRTCCloud.sharedInstance(a).isInRoom)
        assertNull(a.supportFragmentManager.findFragmentById(R.id.container))
        assertEquals(stored, HytDatabase.getMessageDao().getAll().size)

        // Hanging up on the calling screen returns RESULT_OK, which leaves the room.
        val cancelled = call()
        cancelled.findViewById<View>(R.id.hang_up).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(cancelled).resultCode)
        // Robolectric does not deliver the result by itself, so it is fed to the chat by hand.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null)
        idleUntil { !CallMgr.isVideoing && a.supportFragmentManager.findFragmentById(R.id.container) == null }

        // The room can't be entered: the call screen goes without a call or a calling screen.
        val cloud = TRTCCloud.sharedInstance(a).apply { failNextEnter(-3301) }
        dial()
        // A different sharedInstance afterwards shows that the failed cloud was released.
        idleUntil { TRTCCloud.sharedInstance(a) !== cloud }
        assertFalse(CallMgr.isVideoing)
        assertNull(shadowOf(a).nextStartedActivityForResult)

        // The chat closes during a call: the room is left and the call state reset.
        call()
        // The instance is captured before destroy because sharedInstance may hand out a new one
        // afterwards.
        val inCall = TRTCCloud.sharedInstance(a)
        chat.pause().stop().destroy()
        assertFalse(CallMgr.isVideoing || inCall.isInRoom)
        assertNull(CallMgr.callListener)
    }
}
