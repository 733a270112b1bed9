/*
 * Drives the complaint screen under Robolectric. It opens ComplaintActivity for admission A1002
 * with service type 2, types a complaint, and submits it through the options menu. It then checks
 * that the screen closes only some time after the success toast.
 */
package info.cd120.module_hx;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import info.cd120.module_hx.online.ComplaintActivity;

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
public class ComplaintTest extends HostTest {

    @Test
    public void complaintSentToastThenClose() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ComplaintActivity.class)
                .putExtra("admId", "A1002").putExtra("servType", 2);
        ComplaintActivity a = Robolectric.buildActivity(ComplaintActivity.class, i).setup().get();
        // No up arrow: the screen's only options item is its action.
        assertEquals(0, a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        ((EditText) a.findViewById(R.id.input)).setText("患者态度恶劣");
        // The complaint text is six characters long, so the counter under the input reads 6 of the
        // 500 allowed.
        assertEquals("6/500", ((TextView) a.findViewById(R.id.hint)).getText().toString());
        shadowOf(a).clickMenuItem(R.id.tv);
        // idleUntil pumps the main looper until the server's reply has been posted back and has
        // shown the success toast.
        idleUntil(() -> "投诉成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // The activity is still open right after the toast. Advancing the main looper's clock by
        // one second lets the delayed close run, so isFinishing turns true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
    }
}
