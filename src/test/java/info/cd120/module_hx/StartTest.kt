/*
 * Checks start-up: the doctor's IM user id is set, offline messages are synced into the local
 * database, and exactly one HXIMMsgEvent is posted for the sync. The test registers itself on the
 * default EventBus only for its run and unregisters in finally, so later tests receive no events
 * through it.
 */
package info.cd120.module_hx

import com.kangxin.common.byh.event.HXIMMsgEvent
import info.cd120.module_hx.im.IMManager
import info.cd120.module_hx.im.db.HytDatabase
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : HostTest() {
    /**
     * Volatile because the subscriber may be called on another thread while the test polls this
     * count.
     */
    @Volatile private var events = 0

    @Subscribe fun on(e: HXIMMsgEvent) { events++ }

    @Test fun startLogsInAndSyncsOfflineMessages() {
        EventBus.getDefault().register(this)
        try {
            assertEquals("1000000000000000000*EHOS_DOCTOR", IMManager.userId)
            idleUntil { events > 0 }
            // Everything sent to the doctor, directly or in the group G1002; not the doctor's own.
            assertEquals(listOf("M1", "M2", "M3", "M5", "M6", "M8"), HytDatabase.getMessageDao().getAll().map { it.id }.sorted())
            // Checked after the messages are stored, so the sync must post a single event rather
            // than one per message.
            assertEquals(1, events)
        } finally {
            EventBus.getDefault().unregister(this)
        }
    }
}
