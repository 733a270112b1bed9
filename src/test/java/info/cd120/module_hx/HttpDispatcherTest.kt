/*
 * Tests HttpDispatcher, which picks an ApiService call from the arguments given to post, together
 * with DefObserver, which shows progress and error dialogs on a RecordSearchActivity. One
 * subscriber on Any collects every dispatched result into got, and await blocks until got holds a
 * given count. The cases cover method matching, whole-response and silent posts, a reply with no
 * data, an expired token, and a loading hook.
 */
package info.cd120.module_hx

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import info.cd120.module_hx.api.ApiService
import info.cd120.module_hx.api.DataObserverHook
import info.cd120.module_hx.api.DefObserver
import info.cd120.module_hx.api.HttpDispatcher
import info.cd120.module_hx.data.BaseResponse
import info.cd120.module_hx.data.CardNoRes
import info.cd120.module_hx.data.ImAccountReq
import info.cd120.module_hx.data.ImAccountRes
import info.cd120.module_hx.data.NullResponse
import info.cd120.module_hx.data.ReplyEntity
import info.cd120.module_hx.data.ScheduleEntity
import info.cd120.module_hx.data.UpdateReplyReq
import info.cd120.module_hx.online.RecordSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HttpDispatcherTest : HostTest() {
    private val act by lazy { Robolectric.buildActivity(RecordSearchActivity::class.java).setup().get() }
    private val observer by lazy { DefObserver(act) }
    /**
     * The dispatcher subscribes to Any the first time http is used, so results of every type land
     * in got in the order they arrive.
     */
    private val http by lazy { HttpDispatcher(observer).also { it.of(Any::class.java).subscribe { o -> got += o } } }
    private val got = mutableListOf<Any>()

    private fun await(n: Int) = idleUntil { got.size == n }

    private fun alerts() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()

    private fun Dialog.message() = findViewById<TextView>(android.R.id.message).text.toString()

    @Test fun matchesByNameAndExactArgumentClass() {
        http.post(listOf("P001"))       // not a java.util.ArrayList: no method matches, nothing is sent
        http.post(arrayListOf("P001"))  // queryCard
        await(1)
        assertEquals(CardNoRes("P001", "0001234501"), (got[0] as List<*>)[0])
        http.post()                     // first no-argument method: ApiService.queryReply
        await(2)
        assertTrue((got[1] as List<*>)[0] is ReplyEntity)
        http.post("scheduleList")
        await(3)
        assertTrue((got[2] as List<*>)[0] is ScheduleEntity)
        // Successful replies show no error alert.
        assertTrue(alerts().isEmpty())
    }

    @Test fun boringGivesWholeResponseSilentShowsNothing() {
        http.silencePost(ImAccountReq("A1001"))
        await(1)
        assertTrue(got[0] is ImAccountRes)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        // The same failing request is sent silently and then normally. Only one alert with the
        // server's message appears, along with a ProgressDialog, so silencePost added neither.
        http.silencePost(ImAccountReq("A9"))
        http.post(ImAccountReq("A9"))
        idleUntil { alerts().isNotEmpty() }
        assertEquals(listOf("咨询不存在"), alerts().map { it.message() })
        assertTrue(ShadowDialog.getShownDialogs().any { it is ProgressDialog })
        // boringPost hands the subscriber the whole BaseResponse, including code and reqName,
        // instead of only its data.
        http.boringPost("queryReply")
        await(2)
        val res = got[1] as BaseResponse<*>
        assertEquals("1 queryReply", "${res.code} ${res.reqName}")
        assertTrue((res.data as List<*>)[0] is ReplyEntity)
    }

    @Test fun missingDataGivesNullResponseAndTokenErrorDispatchesNothing() {
        http.post(UpdateReplyReq("R1", "请多喝水"))
        await(1)
        // The update reply carries no data, so the subscriber receives a NullResponse object
        // rather than nothing.
        assertTrue(got[0] is NullResponse)
        // After re-initialising ApiService with this token, the next call ends in the
        // login-expired alert. got stays at one item, so the failed reply dispatches nothing.
        ApiService.init("expired-token", "EHOS_DOCTOR")
        http.post(ImAccountReq("A1001"))
        idleUntil { alerts().isNotEmpty() }
        val dialog = alerts().single()
        assertEquals("登录过期，请重新登录", dialog.message())
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        assertEquals(1, got.size)
    }

    @Test fun hookReturningFalseStillShowsDefaultProgress() {
        var hooked = true
        observer.mHook = object : DataObserverHook {
            // Each hook method returns whether it handled loading itself. While it returns true,
            // DefObserver shows no dialog of its own.
            override fun showLoading() = hooked
            override fun hideLoading() = hooked
        }
        http.post(ImAccountReq("A1001"))
        await(1)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        // Once the hook returns false, DefObserver falls back to its own ProgressDialog, which is
        // hidden again when the reply arrives.
        hooked = false
        http.post(ImAccountReq("A1001"))
        await(2)
        val progress = ShadowDialog.getShownDialogs().single() as ProgressDialog
        assertFalse(progress.isShowing)
    }
}
