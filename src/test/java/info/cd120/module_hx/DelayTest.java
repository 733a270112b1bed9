/*
 * Exercises the consultation extension screen. The screen shows how often an admission has been
 * extended and lets the user add messages and time with two seek bars. open starts DelayActivity
 * for an admission and waits until the extension count text has arrived from the server. The tests
 * cover saving with nothing chosen, saving a choice and confirming the result dialog, the count
 * after one extension, and formatTime on an ended consultation.
 */
package info.cd120.module_hx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.warkiz.widget.IndicatorSeekBar;

import info.cd120.module_hx.dialog.HytDialog;
import info.cd120.module_hx.online.DelayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DelayTest extends HostTest {

    private static DelayActivity open(String admId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DelayActivity.class).putExtra("admId", admId);
        DelayActivity a = Robolectric.buildActivity(DelayActivity.class, i).setup().get();
        TextView tv2 = a.findViewById(R.id.tv2);
        // tv2 is filled only after the server reply arrives. Waiting for its prefix keeps later
        // reads from seeing the empty layout.
        idleUntil(() -> tv2.getText().toString().startsWith("您已对此"));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void limitsLoadNothingChosenClosesDelaySentAndConfirmed() {
        DelayActivity a = open("A1002");
        assertEquals("咨询状态：进行中", text(a, R.id.tv1));
        assertEquals("您已对此咨询延长了 0/2 次", text(a, R.id.tv2));
        // With both seek bars left at zero, saving closes the screen at once with RESULT_CANCELED.
        a.findViewById(R.id.save).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        a = open("A1002");
        ((IndicatorSeekBar) a.findViewById(R.id.seek1)).setProgress(3);
        assertEquals("消息条数剩余 18 条", text(a, R.id.number_tv2));
        ((IndicatorSeekBar) a.findViewById(R.id.seek2)).setProgress(2);
        assertTrue(text(a, R.id.time_tv2), text(a, R.id.time_tv2).startsWith("咨询时间剩余 23:"));
        a.findViewById(R.id.save).performClick();
        // The success dialog appears only after the server accepts the extension. Its positive
        // button closes the screen with RESULT_OK and a "result" extra of true.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof HytDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("延时成功", ((TextView) done.findViewById(R.id.content)).getText().toString());
        done.findViewById(R.id.positive).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("result", false));

        // Reopening shows the extension just recorded: the count moves from 0/2 to 1/2, and the
        // remaining messages and time keep the values chosen before.
        a = open("A1002");
        assertEquals("您已对此咨询延长了 1/2 次", text(a, R.id.tv2));
        assertEquals("消息条数剩余 18 条", text(a, R.id.number_tv2));
        assertTrue(text(a, R.id.time_tv2).startsWith("咨询时间剩余 23:"));
    }

    // formatTime: whole hours, then the leftover minutes.
    @Test
    public void formatTimeShowsHoursAndMinutes() {
        DelayActivity a = open("A1004");
        assertEquals("咨询状态：已结束", text(a, R.id.tv1));
        assertEquals("咨询时间剩余 0:00 小时", text(a, R.id.time_tv2));
        // 50 hours plus 59 minutes plus 59 999 ms shows as 50:59. The leftover 59 999 ms, less
        // than one minute, are dropped rather than rounded up to 51:00.
        a.formatTime(50L * 3600_000 + 59 * 60_000 + 59_999);
        assertEquals("咨询时间剩余 50:59 小时", text(a, R.id.time_tv2));
    }
}
