/*
 * Opens the chat for admission A1001 with a patient peer and steps through the consultation
 * actions offered in the footer's attachment panel. The actions are accept, then end after a
 * confirm dialog. Panel items are found by view tag. The attach button is clicked again after each
 * action so that the panel is rebuilt with the new set of items.
 */
package info.cd120.module_hx

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import info.cd120.module_hx.im.db.HytDatabase
import info.cd120.module_hx.im.other.ChatProps
import info.cd120.module_hx.im.view.ChattingFooter
import info.cd120.module_hx.online.OnlineChattingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsultationActionsTest : HostTest() {

    @Test fun acceptThenEndAfterConfirm() {
        idleUntil { HytDatabase.getMessageDao().getAll().size == 6 }
        val intent = Intent(RuntimeEnvironment.getApplication(), OnlineChattingActivity::class.java)
            .putExtra("props", ChatProps("2000000000000000001*EHOS_PATIENT", "A1001"))
        val a = Robolectric.buildActivity(OnlineChattingActivity::class.java, intent).setup().get()
        val footer = a.findViewById<ChattingFooter>(R.id.footer)
        val attach = a.findViewById<View>(R.id.chatting_attach_btn)
        fun item(tag: String): View? = footer.findViewWithTag(tag)
        // The title turns to the patient's name once the admission details have loaded, which is
        // the point where the screen is ready.
        idleUntil { a.title == "刘洋" }
        attach.performClick()
        idleUntil { item("accept") != null }
        assertEquals(null, item("end"))
        item("accept")!!.performClick()
        attach.performClick()
        // After accepting, the panel offers end in place of accept.
        idleUntil { item("end") != null && item("accept") == null }

        item("end")!!.performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("确定结束本次问诊吗？", confirm.findViewById<android.widget.TextView>(android.R.id.message)!!.text)
        // Pressing the dialog's positive button is what actually ends the consultation.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        attach.performClick()
        // An ended consultation still offers the follow-up booking.
        idleUntil { item("end") == null && item("review") != null }
    }
}
