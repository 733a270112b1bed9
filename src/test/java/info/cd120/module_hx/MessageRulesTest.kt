/*
 * Checks the message rules. It covers the insert position that keeps a chat list in time order,
 * how MsgParser turns stored messages into view items, and how SyncMsgParser turns server history
 * beans into HytMessage rows. It also covers how TXMsgListener stores incoming IM elements and how
 * the message DAO pages history. msg builds a message for admission A9 at 1000 ms unless told
 * otherwise. Tests that read the database first wait for the six seeded rows, so that later counts
 * start from a known size.
 */
package info.cd120.module_hx

import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMGroupSystemElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMTextElem
import info.cd120.module_hx.data.IMMsgBean
import info.cd120.module_hx.data.MedicalRecord
import info.cd120.module_hx.data.SystemProps
import info.cd120.module_hx.data.SystemProps2
import info.cd120.module_hx.im.db.HytDatabase
import info.cd120.module_hx.im.db.HytDirectionType
import info.cd120.module_hx.im.db.HytMessageType
import info.cd120.module_hx.im.db.HytReadStatusType
import info.cd120.module_hx.im.db.HytSendStatusType
import info.cd120.module_hx.im.db.entity.HytData
import info.cd120.module_hx.im.db.entity.HytMessage
import info.cd120.module_hx.im.other.MsgParser
import info.cd120.module_hx.im.other.SyncMsgParser
import info.cd120.module_hx.im.utils.ChatUtil
import me.drakeet.multitype.Items
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MessageRulesTest : HostTest() {
    private val doctor = "1000000000000000000*EHOS_DOCTOR"
    private val p3 = "2000000000000000003*EHOS_PATIENT"
    private val dao get() = HytDatabase.getMessageDao()

    private fun msg(id: String, type: HytMessageType, body: String? = null, sub: String = "A9", t: Long = 1000) =
        HytMessage(id).apply { messageType = type; this.body = body; subId = sub; date = Date(t) }

    @Test fun findPositionKeepsTimeOrder() {
        val items = Items()
        // at(t) asks where a SystemProps with time t would be inserted into items. An empty list
        // gives 0.
        fun at(t: Long) = ChatUtil.findPosition(items, SystemProps().apply { time = t })
        assertEquals(0, at(5))
        listOf(1L, 3, 5, 7, 9).forEach { t -> items.add(SystemProps().apply { time = t }) }
        // With times 1, 3, 5, 7 and 9 at positions 0 to 4: t=2 goes to 1, between 1 and 3; t=8
        // goes to 4, before 9; and t=10 goes to 5, at the end. Equal times give 0 for 1, 2 for 3
        // and 5 for 9.
        assertEquals(listOf(0, 0, 1, 2, 2, 4, 5, 5), listOf(0L, 1, 2, 3, 4, 8, 9, 10).map { at(it) })
    }

    @Test fun msgParserMapsByType() {
        // A Case body is parsed as JSON into a MedicalRecord, which keeps the message date in
        // milliseconds (7) as its time.
        val case = MsgParser.parse(msg("1", HytMessageType.Case, """{"tagName":"初诊","description":"咳嗽","question":"查什么","admissionId":"A1"}""", t = 7)) as MedicalRecord
        assertEquals(MedicalRecord("初诊", "咳嗽", "查什么", "A1", 7), case)
        assertEquals("系统", (MsgParser.parse(msg("2", HytMessageType.System, "系统")) as SystemProps).content)
        // Advice, Book and Prescribe all become SystemProps2 cards with types 0, 1 and 2. Only the
        // prescription keeps mosDrugId, and each card takes the message's subId (A9) as admId.
        val cards = listOf(HytMessageType.Advice, HytMessageType.Book, HytMessageType.Prescribe)
            .map { MsgParser.parse(msg(it.name, it, """{"mosDrugId":"D9"}""")) as SystemProps2 }
        assertEquals(listOf("医嘱" to 0, "入院证" to 1, "电子处方" to 2), cards.map { it.content to it.type })
        assertEquals(listOf(null, null, "D9"), cards.map { it.mosDrugId })
        assertEquals("A9", cards[0].admId)
        val text = msg("3", HytMessageType.TEXT, "hi")
        // A type without a card, such as TEXT, comes back as the very same object.
        assertSame(text, MsgParser.parse(text))
    }

    @Test fun syncMsgParserByTypeAndBusinessCode() {
        idleUntil { dao.getAll().size == 6 }
        // bean derives the id from a hash of type and content. With no group, the fourth argument
        // is the other side of the doctor and patient pair; otherwise it is the group id.
        fun bean(sender: String, group: String, type: String, content: String) = IMMsgBean("S$type$content".hashCode().toString(),
            sender, group, if (group.isNotEmpty()) group else if (sender == doctor) p3 else doctor, "A1003", "2026-01-02 10:00:00", type, content, "http://f/a.png")
        // messageType 1 takes data.text as the body. The date string is parsed with yyyy-MM-dd
        // HH:mm:ss in the default time zone.
        val sys = SyncMsgParser.parse(bean(p3, "", "system", """{"messageType":1,"data":{"text":"已转诊"}}"""))
        assertEquals(HytMessageType.System to "已转诊", sys.messageType to sys.body)
        assertEquals(Date(java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-01-02 10:00:00").time), sys.date)
        // messageType 2 chooses the type by businessCode: drug gives Prescribe with data kept as
        // the body, arc gives Advice, and an unknown code leaves the type null.
        val drug = SyncMsgParser.parse(bean(p3, "", "system", """{"messageType":2,"businessCode":"drug","data":"{}"}"""))
        assertEquals(HytMessageType.Prescribe to "{}", drug.messageType to drug.body)
        assertEquals(HytMessageType.Advice, SyncMsgParser.parse(bean(p3, "", "system", """{"messageType":2,"businessCode":"arc","data":""}""")).messageType)
        assertNull(SyncMsgParser.parse(bean(p3, "", "system", """{"messageType":2,"businessCode":"x","data":""}""")).messageType)
        // A bean sent by the doctor account becomes a sent, successful message addressed to the
        // patient.
        val sent = SyncMsgParser.parse(bean(doctor, "", "TEXT", "好的"))
        assertEquals(listOf(HytDirectionType.Send, HytSendStatusType.Success, "好的", p3), listOf(sent.direction, sent.sendStatus, sent.body, sent.receiver))
        // A patient's group picture is received with no read status. Its url and appointment id
        // come from the bean.
        val pic = SyncMsgParser.parse(bean(p3, "G1", "PICTURE", ""))
        assertEquals(listOf(HytDirectionType.Receive, HytReadStatusType.None, HytMessageType.PICTURE, doctor, "http://f/a.png", "A1003"),
            listOf(pic.direction, pic.readStatus, pic.messageType, pic.receiver, pic.url, pic.data!!.appointmentId))
    }

    @Test fun txMsgListenerElementsAndDirection() {
        idleUntil { dao.getAll().size == 6 }
        val im = TIMManager.getInstance()
        fun custom(json: String) = TIMCustomElem().apply { data = json.toByteArray() }
        fun data(id: String, action: Int = 2000) = HytData().apply { msgId = id; userAction = action; msgType = "TEXT"; appointmentId = "A1003" }.toString()
        im.receive(TIMConversationType.Group, "G1002", "admin", TIMGroupSystemElem(ByteArray(0)))
        im.receive(TIMConversationType.Group, "G1002", "admin", TIMGroupSystemElem("""{"messageType":1,"admissionId":"A1002","data":{"text":"已接诊"}}""".toByteArray()))
        // T0 carries userAction 2001 and is not stored, while T1 and T2, with the default of 2000,
        // are.
        im.receive(TIMConversationType.C2C, p3, p3, TIMTextElem().apply { text = "忽略" }, custom(data("T0", 2001)))
        // The sender is the doctor id in lower case, yet the message is stored as sent.
        im.receive(TIMConversationType.C2C, p3, doctor.lowercase(), TIMTextElem().apply { text = "我发的" }, custom(data("T1")))
        im.receive(TIMConversationType.Group, "G1002", p3, TIMTextElem().apply { text = "群里" }, custom(data("T2")))
        // A custom element with businessCode order becomes a Case card for A1003, with data kept
        // as the body.
        im.receive(TIMConversationType.C2C, p3, p3, custom("""{"messageType":2,"businessCode":"order","admissionId":"A1003","data":"{}"}"""))
        idleUntil { dao.getAll().size >= 10 }
        // Six elements add only four rows, because the empty group system element and T0 are not
        // stored. Waiting for at least ten and then asserting exactly ten would catch any extra
        // row.
        assertEquals(10, dao.getAll().size)
        val mine = dao.getMessage("T1")!!
        assertEquals(listOf(HytDirectionType.Send, HytSendStatusType.Success, "我发的"), listOf(mine.direction, mine.sendStatus, mine.body))
        val group = dao.getMessage("T2")!!
        // A group message from the patient is received with no read status, and the doctor account
        // is its receiver.
        assertEquals(listOf(HytDirectionType.Receive, HytReadStatusType.None, doctor), listOf(group.direction, group.readStatus, group.receiver))
        val card = dao.getAll().single { it.messageType == HytMessageType.Case && it.subId == "A1003" }
        assertEquals("A1003" to "{}", card.subId to card.body)
        val sys = dao.getAll().single { it.body == "已接诊" }
        assertEquals(HytMessageType.System to "A1002", sys.messageType to sys.subId)
    }

    @Test fun messageDaoPagesOldestFirst() {
        idleUntil { dao.getAll().size == 6 }
        (1..25).forEach { dao.insert(msg("P$it", HytMessageType.TEXT, t = it * 1000L)) }
        // Q1 is the only message of admission B9 and the newest row of all.
        dao.insert(msg("Q1", HytMessageType.TEXT, sub = "B9", t = 30_000))
        fun ids(l: List<HytMessage>) = l.map { it.id }
        // At most 20 of the given admissions' messages are returned: the newest ones, ordered
        // oldest first. That is P6 to P25 out of 25. A time bound keeps only earlier messages, so
        // 6000 gives P1 to P5 and 25000 gives P5 to P24.
        assertEquals((6..25).map { "P$it" }, ids(dao.getPreviousMessages(listOf("A9"), 20)))
        assertEquals((1..5).map { "P$it" }, ids(dao.getPreviousMessages(listOf("A9"), 20, 6000)))
        assertEquals((5..24).map { "P$it" }, ids(dao.getPreviousMessages(listOf("A9"), 20, 25_000)))
        // Across A9 and B9 the newest 20 are P7 to P25 plus Q1, still oldest first.
        assertEquals((7..25).map { "P$it" } + "Q1", ids(dao.getPreviousMessages(listOf("A9", "B9"), 20)))
    }
}
