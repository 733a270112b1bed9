/*
 * Checks the IM session services under Robolectric. HXService is reached through ARouter by path
 * and by interface, and it counts the unread messages of the logged-in user from the synced
 * database. Losing the session, through an expired signature or a forced offline, starts
 * OffLineActivity.
 */
package info.cd120.module_hx

import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.kangxin.common.byh.service.HXService
import com.kangxin.common.host.OffLineActivity
import com.tencent.imsdk.TIMManager
import info.cd120.module_hx.im.IMManager
import info.cd120.module_hx.im.db.HytDatabase
import info.cd120.module_hx.im.db.dao.HytMessageDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImSessionTest : HostTest() {

    @Test fun hxServiceCountsUnreadOfLoggedInUser() {
        idleUntil { HytDatabase.getMessageDao().getAll().size == 6 }
        val byPath = ARouter.getInstance().build("/hx/service").navigation() as HXService
        val byName = ARouter.getInstance().navigation(HXService::class.java)
        // M2, M3, M5, M8 are received and unread; system messages have no read status.
        assertEquals(4, byPath.imUnreadCount)
        // Marking admission A1002 as read leaves two of the four unread messages. After logout
        // there is no user id, and the count drops to 0 even though the rows remain.
        HytMessageDao.setRead("A1002")
        assertEquals(2, byName.imUnreadCount)
        IMManager.logout()
        assertNull(IMManager.userId)
        assertEquals(0, byName.imUnreadCount)
    }

    @Test fun sigExpiryAndForceOfflineOpenOfflineScreen() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Both ways of ending the session run in one test, and each must start its own
        // OffLineActivity, read from the application's queue of started activities.
        for (end in listOf<() -> Unit>({ TIMManager.getInstance().expireUserSig() }, { TIMManager.getInstance().forceOffline() })) {
            end()
            var intent: Intent? = null
            idleUntil { app.nextStartedActivity?.also { intent = it } != null }
            assertEquals(OffLineActivity::class.java.name, intent!!.component!!.className)
        }
    }
}
