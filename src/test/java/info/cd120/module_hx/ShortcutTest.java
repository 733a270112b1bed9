/*
 * Tests the quick-reply screen. It loads three replies, adds and edits them through the
 * InputDialog the activity exposes as mDialog, deletes after a confirmation, and in pick mode
 * returns a tapped reply as the activity result. row measures and lays out at 1080 by 1920 on each
 * call so that a view holder exists for the requested position. The manage button enters editing;
 * after the menu item the delete icons are hidden and a tap picks a reply.
 */
package info.cd120.module_hx;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import info.cd120.module_hx.dialog.InputDialog;
import info.cd120.module_hx.online.ShortcutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest extends HostTest {

    private static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // findViewHolderForAdapterPosition returns null for unbound rows, which would make the
        // itemView access throw.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tv)).getText().toString();
    }

    // Types into the InputDialog the screen shows and confirms.
    private static void input(ShortcutActivity a, String s) {
        // Idling first makes sure the dialog opened by the preceding click exists before
        // getMDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        InputDialog d = a.getMDialog();
        d.getInput().setText(s);
        d.getDialog().findViewById(R.id.right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listAddEditDeleteAndPick() {
        ShortcutActivity a = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("您好，请问有什么可以帮您？", text(list, 0));

        a.findViewById(R.id.manage).performClick();
        a.findViewById(R.id.add_panel).performClick();
        input(a, "多喝水");
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        // In manage mode, tapping a reply's text opens the dialog prefilled with that reply for
        // editing.
        row(list, 3).findViewById(R.id.tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("多喝水", a.getMDialog().getInput().getText().toString());
        input(a, "多喝温水");
        idleUntil(() -> text(list, 3).equals("多喝温水"));
        // Adding after an edit adds, not updates the edited reply.
        a.findViewById(R.id.add_panel).performClick();
        input(a, "按时复诊");
        idleUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("多喝温水", text(list, 3));
        // The list keeps one divider through its reloads.
        assertEquals(1, list.getItemDecorationCount());

        // The delete icon only opens a confirmation, and the count stays at 5 until the positive
        // button is pressed.
        row(list, 0).findViewById(R.id.iv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(5, list.getAdapter().getItemCount());
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("请按时服药，注意休息。", text(list, 0));

        shadowOf(a).clickMenuItem(R.id.tv);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv).getVisibility());
        row(list, 0).findViewById(R.id.tv).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The picked reply's text comes back under the result extra.
        assertEquals("请按时服药，注意休息。", shadowOf(a).getResultIntent().getStringExtra("result"));
    }
}
