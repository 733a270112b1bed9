/*
 * Checks the refuse screen: its menu action rejects an empty reason with a toast and keeps the
 * screen open, and with a reason it submits, shows a success toast, then finishes with RESULT_OK
 * and a true result extra.
 */
package info.cd120.module_hx;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import info.cd120.module_hx.online.RefuseActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RefuseTest extends HostTest {

    @Test
    public void emptyReasonRefusedThenReasonSentAndResultReturned() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RefuseActivity.class).putExtra("admId", "A1001");
        RefuseActivity a = Robolectric.buildActivity(RefuseActivity.class, i).setup().get();
        // With empty input only a toast appears, and idling the looper afterwards shows that no
        // delayed finish follows.
        shadowOf(a).clickMenuItem(R.id.tv);
        assertEquals("请输入拒绝理由", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.input)).setText("不在服务范围");
        // The counter shows the typed characters over the 400 limit, so this six-character reason
        // gives 6/400.
        assertEquals("6/400", ((TextView) a.findViewById(R.id.hint)).getText().toString());
        shadowOf(a).clickMenuItem(R.id.tv);
        idleUntil(() -> "拒绝成功".equals(ShadowToast.getTextOfLatestToast()));
        // The finish comes only after the success toast, so the clock is advanced one second
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("result", false));
    }
}
