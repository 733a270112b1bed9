/*
 * Exercises the consultation-record search screen: opening it from the list screen's menu,
 * searching by button and by the keyboard action, keeping past terms as tags across reopening,
 * opening a chat from a result, and clearing history after confirmation. History is kept in shared
 * preferences under record_search_history as comma-terminated terms, which the second test reads
 * directly. Each open builds a fresh activity, so whatever a later open shows must come from
 * storage.
 */
package info.cd120.module_hx

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zhy.view.flowlayout.TagFlowLayout
import info.cd120.module_hx.im.other.ChatProps
import info.cd120.module_hx.online.ConsultListActivity
import info.cd120.module_hx.online.OnlineChattingActivity
import info.cd120.module_hx.online.RecordSearchActivity
import info.cd120.module_hx.utils.HXSPUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RecordSearchTest : HostTest() {

    /**
     * A null intent lets Robolectric build a default one, while the first test hands over the
     * intent the list screen started.
     */
    private fun open(intent: Intent? = null) = Robolectric.buildActivity(RecordSearchActivity::class.java, intent).setup().get()

    private fun names(act: RecordSearchActivity): List<String> {
        val rv = act.findViewById<RecyclerView>(R.id.list)
        // Measuring and laying out at a fixed 480 by 4000 binds the few result rows, because
        // without a layout pass findViewHolderForAdapterPosition returns null and the !! throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 4000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.name).text.toString() }
    }

    /**
     * A hidden flow layout counts as no tags, so this returns an empty list both after a search,
     * which hides it, and on an empty history.
     */
    private fun tags(act: RecordSearchActivity) = act.findViewById<TagFlowLayout>(R.id.flowlayout)
        .let { f -> if (f.visibility != View.VISIBLE) emptyList() else (0 until f.childCount).map { (f.getChildAt(it) as TextView).text.toString() } }

    private fun searchFor(act: RecordSearchActivity, word: String) {
        act.findViewById<EditText>(R.id.search_et).setText(word)
        act.findViewById<View>(R.id.search).performClick()
    }

    private fun awaitResult(act: RecordSearchActivity, header: String, vararg names: String) {
        // The wait needs both the result header and the exact ordered names, so a stale list from
        // the previous search does not satisfy it.
        idleUntil { act.findViewById<TextView>(R.id.his_tv).text.toString() == header && names(act) == names.toList() }
    }

    @Test fun searchKeepsHistoryAndOpensChat() {
        val list = Robolectric.buildActivity(ConsultListActivity::class.java).setup().get()
        shadowOf(list).clickMenuItem(R.id.img)
        var act = open(shadowOf(list).nextStartedActivity)
        assertEquals(emptyList<String>(), tags(act))
        searchFor(act, "刘洋")
        awaitResult(act, "搜索到1个结果", "刘洋")
        assertEquals(View.GONE, act.findViewById<View>(R.id.flowlayout).visibility)
        // The keyboard search action runs the same search as the button, and this partial id term
        // matches three records.
        act.findViewById<EditText>(R.id.search_et).apply { setText("A100") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        awaitResult(act, "搜索到3个结果", "刘洋", "周婷", "孙小宝")

        act = open()
        // Tags come back in the order the terms were first searched.
        assertEquals(listOf("刘洋", "A100"), tags(act))
        act.findViewById<TagFlowLayout>(R.id.flowlayout).getChildAt(0).performClick()
        awaitResult(act, "搜索到1个结果", "刘洋")
        act.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var intent: Intent? = null
        idleUntil { shadowOf(act).nextStartedActivity?.also { intent = it } != null }
        assertEquals(OnlineChattingActivity::class.java.name, intent!!.component!!.className)
        val props = intent!!.getParcelableExtra<ChatProps>("props")!!
        // The chat opened from a result is keyed by that patient's IM id and admission id, joined
        // by a space so one assert checks both.
        assertEquals("2000000000000000001*EHOS_PATIENT A1001", "${props.peer} ${props.subId}")

        act = open()
        act.findViewById<View>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), tags(act))
        assertEquals(emptyList<String>(), tags(open()))
    }

    @Test fun historyStringHoldsEachTermOnceWithTrailingComma() {
        val act = open()
        // The empty term is not stored and the repeated term is not added again, which leaves two
        // entries, each followed by a comma.
        for (w in listOf("刘洋", "", "刘洋", "周婷")) searchFor(act, w)
        assertEquals("刘洋,周婷,", HXSPUtils.getString(act, "record_search_history", null))
        assertEquals(listOf("刘洋", "周婷"), tags(open()))
    }
}
