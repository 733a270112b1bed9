/*
 * Tests transferring a consultation from the chat's attachment panel. The team list loads three
 * doctors, highlights the doctor in charge, filters by name and ignores taps on that doctor. For
 * another doctor it asks for a message in an InputDialog and submits the transfer. After success
 * it returns to the consultation list, and a fresh transfer screen built from the same intent
 * highlights the receiving doctor.
 */
package info.cd120.module_hx;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import info.cd120.module_hx.dialog.InputDialog;
import info.cd120.module_hx.im.other.ChatProps;
import info.cd120.module_hx.online.ConsultListActivity;
import info.cd120.module_hx.online.OnlineChattingActivity;
import info.cd120.module_hx.online.TransferActivity;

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
public class TransferTest extends HostTest {

    @Test
    public void fromChatPickDoctorWriteMessageTransfer() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OnlineChattingActivity.class)
                .putExtra("props", new ChatProps("2000000000000000001*EHOS_PATIENT", "A1001"));
        OnlineChattingActivity chat = Robolectric.buildActivity(OnlineChattingActivity.class, open).setup().get();
        View root = chat.getWindow().getDecorView();
        // The chat title appears once the patient is loaded, and the attachment panel then gets
        // 100 ms before the tagged item is found in the decor view.
        idleUntil(() -> "刘洋".equals(String.valueOf(chat.getTitle())));
        chat.findViewById(R.id.chatting_attach_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        root.findViewWithTag("transfer").performClick();
        TransferActivity a = Robolectric.buildActivity(TransferActivity.class, shadowOf(chat).getNextStartedActivity())
                .setup().get();
        ListView list = a.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        ListAdapter team = list.getAdapter();
        // The highlight is the hx_c6e background colour, while an unmarked row has colour 0.
        assertEquals(ContextCompat.getColor(a, R.color.hx_c6e),
                ((ColorDrawable) team.getView(0, null, list).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) team.getView(1, null, list).getBackground()).getColor());

        // Each filter starts from the whole team, and the doctor in charge stays marked and unpicked.
        EditText search = a.findViewById(R.id.search);
        search.setText("李芳");
        // A full name that is not in the team gives no rows, while a single character matches one.
        assertEquals(0, list.getAdapter().getCount());
        search.setText("李");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(ContextCompat.getColor(a, R.color.hx_c6e),
                ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());
        // performItemClick with a null view still reaches the item listener, and tapping the
        // highlighted doctor opens no InputDialog.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("InputDialog"));

        search.setText("陈");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is a fragment found by its InputDialog tag.
        InputDialog dialog = (InputDialog) a.getSupportFragmentManager().findFragmentByTag("InputDialog");
        dialog.getInput().setText("肺结节请陈主任处理");
        dialog.getDialog().findViewById(R.id.right).performClick();
        idleUntil(() -> "转诊成功".equals(ShadowToast.getTextOfLatestToast()));
        // Navigation to the list comes a moment after the success toast, hence the one-second
        // idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ConsultListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The team list now marks the doctor it went to.
        TransferActivity again = Robolectric.buildActivity(TransferActivity.class, a.getIntent()).setup().get();
        ListView team2 = again.findViewById(R.id.list);
        idleUntil(() -> team2.getAdapter() != null && team2.getAdapter().getCount() == 3);
        assertEquals(ContextCompat.getColor(a, R.color.hx_c6e),
                ((ColorDrawable) team2.getAdapter().getView(2, null, team2).getBackground()).getColor());
    }
}
