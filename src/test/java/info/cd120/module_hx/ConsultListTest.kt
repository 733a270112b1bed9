/*
 * Checks the consultation list screen against the server's seeded admissions and the synced
 * message database. It covers the in-progress and history tabs, the contents of their rows,
 * opening a chat from a row, pull-to-refresh, load-more and recreation. rows forces a layout so
 * that every adapter position has a bound view. pull replays a nested-scroll drag on
 * PullRecyclerView, and the fragment's private dispatcher is reached by reflection to watch the
 * pages it loads.
 */
package info.cd120.module_hx

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import info.cd120.module_hx.api.HttpDispatcher
import info.cd120.module_hx.base.HXBaseFragment
import info.cd120.module_hx.data.AdvisoryEntity
import info.cd120.module_hx.data.StartAdmReq
import info.cd120.module_hx.data.StartAdmRes
import info.cd120.module_hx.im.db.HytDatabase
import info.cd120.module_hx.im.other.ChatProps
import info.cd120.module_hx.im.view.PullRecyclerView
import info.cd120.module_hx.online.ConsultListActivity
import info.cd120.module_hx.online.OnlineChattingActivity
import info.cd120.module_hx.online.TabFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.ApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConsultListTest : HostTest() {

    /**
     * Measures and lays out the inner RecyclerView at 480 by 4000 pixels so that every row gets
     * bound in one pass. A row left unbound would make findViewHolderForAdapterPosition return
     * null, and the !! would throw.
     */
    private fun rows(list: PullRecyclerView): List<View> {
        val rv = list.myRecyclerView
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 4000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Gives an empty string for a TextView that is not VISIBLE, so hidden badges and labels
     * compare as blank.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    /**
     * Joins the name, the unread badge and a dot marker with "|". For example, a row with badge 2
     * and a hidden red dot gives "name|2|".
     */
    private fun row(v: View) = "${v.text(R.id.name)}|${v.text(R.id.unread)}|${if (v.findViewById<View>(R.id.reddot).visibility == View.VISIBLE) "dot" else ""}"

    // A drag past the top (dy < 0) or the bottom (dy > 0) of the list, after earlier springs settle.
    private fun pull(list: PullRecyclerView, dy: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        list.computeScroll()
        val rv = list.myRecyclerView
        // Calls the callbacks in the order of a real drag: the scroll is accepted, one unconsumed
        // vertical scroll of dy is passed in, and then the scroll is stopped to end the gesture.
        list.onNestedScrollAccepted(rv, rv, ViewCompat.SCROLL_AXIS_VERTICAL)
        list.onNestedScroll(rv, 0, 0, 0, dy)
        list.onStopNestedScroll(rv)
    }

    @Test fun tabsRefreshLoadMoreAndOpenChat() {
        // Unread counts on the list are read from the database, so the six seeded messages must be
        // synced before the screen is built.
        idleUntil { HytDatabase.getMessageDao().getAll().size == 6 }
        val screen = Robolectric.buildActivity(ConsultListActivity::class.java).setup()
        val act = screen.get()
        val frags = act.supportFragmentManager.fragments.filterIsInstance<TabFragment>()
        // The two tabs are told apart by their "title" argument. The TabFragment that is not the
        // in-progress tab is taken as the history tab.
        val doingFrag = frags.first { it.arguments!!.getString("title") == "处理中" }
        val doing = doingFrag.requireView().findViewById<PullRecyclerView>(R.id.list)
        val history = frags.first { it != doingFrag }.requireView().findViewById<PullRecyclerView>(R.id.list)
        idleUntil { doing.myRecyclerView.adapter!!.itemCount == 3 }
        // Unread counts and order (latest message first) come from the synced database.
        assertEquals(listOf("周婷|2|", "刘洋|NEW|", "孙小宝||dot"), rows(doing).map(::row))
        // The history tab has loaded nothing while it is not the current page. Moving the
        // ViewPager to page 1 is what starts its load.
        assertEquals(0, history.myRecyclerView.adapter!!.itemCount)
        act.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        idleUntil { history.myRecyclerView.adapter!!.itemCount == 2 }
        assertEquals(listOf("吴敏", "刘洋"), rows(history).map { it.text(R.id.name) })

        // Clicks row i, waits for the next started activity, and checks that it is
        // OnlineChattingActivity. It then returns the ChatProps passed as the "props" extra.
        fun open(i: Int): ChatProps {
            rows(doing)[i].performClick()
            var intent: Intent? = null
            idleUntil { shadowOf(act).nextStartedActivity?.also { intent = it } != null }
            assertEquals(OnlineChattingActivity::class.java.name, intent!!.component!!.className)
            return intent!!.getParcelableExtra("props")!!
        }
        // Row 1 opens a one-to-one chat with the patient account as peer, while row 0 opens a
        // group id. Both carry the admission id as subId.
        assertEquals("2000000000000000001*EHOS_PATIENT A1001", open(1).let { "${it.peer} ${it.subId}" })
        assertEquals("G1002 A1002", open(0).let { "${it.peer} ${it.subId}" })

        var started = false
        // A subscriber on StartAdmRes lets the test wait until the start-admission reply has
        // arrived before it refreshes the list.
        act.getMHttp().of(StartAdmRes::class.java).subscribe { started = true }
        act.getMHttp().post(StartAdmReq("A1001"))
        idleUntil { started }
        // A drag past the top reloads the list. After the admission has started, the second row
        // shows a new status and a new unread count.
        pull(doing, -1000)
        idleUntil { rows(doing)[1].text(R.id.unread) == "1" }
        assertEquals("进行中", rows(doing)[1].text(R.id.status))

        // mHttp is private to HXBaseFragment, so it is read by reflection in order to collect each
        // AdvisoryEntity page that the fragment's own dispatcher receives.
        val pages = mutableListOf<AdvisoryEntity>()
        (HXBaseFragment::class.java.getDeclaredField("mHttp").apply { isAccessible = true }.get(doingFrag) as HttpDispatcher)
            .of(AdvisoryEntity::class.java).subscribe { pages += it }
        // A drag past the bottom asks for the next page.
        pull(doing, 1000)
        idleUntil { pages.isNotEmpty() }
        // Page 2 is empty: the rows already shown stay.
        assertEquals("0 of 3", "${pages[0].list.size} of ${pages[0].total}")
        assertEquals(3, rows(doing).size)

        // No server call gives an empty account, so the seed's group id is blanked.
        (ApiServer::class.java.getDeclaredField("db").apply { isAccessible = true }.get(server) as JsonObject)
            .getAsJsonArray("admissions")[1].asJsonObject.addProperty("groupId", "")
        // With the group id blank, clicking the row stops at the empty-account toast, and no
        // activity is started.
        rows(doing)[0].performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "对方聊天账号为空" }
        assertNull(shadowOf(act).nextStartedActivity)

        // Recreated, the screen shows the restored pages: 历史 loads when shown.
        act.findViewById<ViewPager>(R.id.viewpager).currentItem = 0
        // After recreate, the history tab is looked up again in the new activity's fragment
        // manager. The earlier fragment and view references belong to the destroyed screen.
        val again = screen.recreate().get()
        val restored = again.supportFragmentManager.fragments.filterIsInstance<TabFragment>().first { it.arguments!!.getString("title") == "历史" }
        again.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        idleUntil { restored.requireView().findViewById<PullRecyclerView>(R.id.list).myRecyclerView.adapter!!.itemCount == 2 }
    }
}
