/*
 * Tests the follow-up booking screen reached from a chat's attachment panel. The screen loads the
 * patient's card number, shows name and gender with age, refuses to confirm until a schedule is
 * picked, and books the picked schedule. open waits for the card number text before returning, so
 * every later step sees a loaded screen. A second booking made through a directly built intent
 * shows the booked count for the same schedule rising by one.
 */
package info.cd120.module_hx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import info.cd120.module_hx.data.PatientInfo;
import info.cd120.module_hx.dialog.HytDialog;
import info.cd120.module_hx.im.other.ChatProps;
import info.cd120.module_hx.online.OnlineChattingActivity;
import info.cd120.module_hx.online.ReviewActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest extends HostTest {

    /**
     * The card number is filled in asynchronously, and its final text marks the screen's load as
     * done.
     */
    private static ReviewActivity open(Intent i) {
        ReviewActivity a = Robolectric.buildActivity(ReviewActivity.class, i).setup().get();
        TextView card = a.findViewById(R.id.card_no);
        idleUntil(() -> card.getText().toString().equals("就诊卡号:0001234502"));
        return a;
    }

    // The intent the chat's 复诊预约 item starts.
    private static Intent fromChat() {
        // The chat needs its title loaded before the attachment panel works, and the 100 ms idle
        // lets the panel show before the tagged item is looked up.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OnlineChattingActivity.class)
                .putExtra("props", new ChatProps("G1002", "A1002"));
        OnlineChattingActivity chat = Robolectric.buildActivity(OnlineChattingActivity.class, i).setup().get();
        idleUntil(() -> "周婷".equals(String.valueOf(chat.getTitle())));
        chat.findViewById(R.id.chatting_attach_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        chat.getWindow().getDecorView().findViewWithTag("review").performClick();
        return shadowOf(chat).getNextStartedActivity();
    }

    // Opens the schedule picker (the stand-in's choice dialog) and confirms the given row.
    private static void pick(ReviewActivity a, int row) {
        a.findViewById(R.id.scheduling).performClick();
        // A progress dialog can be the latest alert dialog while schedules load, so the wait skips
        // it and takes only a showing choice dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(row);
        // Clicking an item only selects it; the positive button applies the choice, and idling
        // lets the screen update the schedule and address.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String content(Dialog d) {
        return ((TextView) d.findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void patientCardScheduleAndBooking() {
        ReviewActivity a = open(fromChat());
        assertEquals("周婷", ((TextView) a.findViewById(R.id.name)).getText().toString());
        // The text is gender, then age, with a trailing space.
        assertEquals("女 28岁 ", ((TextView) a.findViewById(R.id.gender)).getText().toString());
        a.findViewById(R.id.confirm).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        // Confirming with no schedule shows a dialog asking for one, which is dismissed with its
        // positive button.
        assertEquals("请选择排班", content(refused));
        refused.findViewById(R.id.positive).performClick();

        pick(a, 0);
        assertEquals("2026-12-21 星期一 上午", ((TextView) a.findViewById(R.id.schedule)).getText().toString());
        assertEquals("华西医院本部，门诊楼3楼呼吸内科，已预约2位患者复诊",
                ((TextView) a.findViewById(R.id.address)).getText().toString());
        a.findViewById(R.id.confirm).performClick();
        // The success dialog must be a new HytDialog, not the earlier refusal dialog still
        // reported as latest.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof HytDialog && ShadowDialog.getLatestDialog() != refused);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("预约成功", content(done));
        done.findViewById(R.id.positive).performClick();
        // Dismissing the success dialog finishes the booking screen.
        assertTrue(a.isFinishing());

        // A PatientInfo extra skips the chat, and the same schedule now reports one more booked
        // patient than before.
        a = open(new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class)
                .putExtra("patient", new PatientInfo("周婷", "P002", 2, 28, "", null)).putExtra("admId", "A1002"));
        pick(a, 0);
        assertTrue(((TextView) a.findViewById(R.id.address)).getText().toString().endsWith("已预约3位患者复诊"));
    }
}
