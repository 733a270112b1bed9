/*
 * Turns stored chat messages into list items. parse looks up a mapper by the message's type and
 * falls back to returning the message itself when none is registered. Five mappers are registered
 * lazily on first access, and addMapper can add or replace one at any time, so the last
 * registration for a type wins. The mappers that read the body expect a JSON object and read
 * fields with optString, so absent keys do not throw. A missing date becomes time 0.
 */
package info.cd120.module_hx.im.other

import androidx.collection.ArrayMap

import info.cd120.module_hx.data.MedicalRecord
import info.cd120.module_hx.data.SystemProps
import info.cd120.module_hx.data.SystemProps2
import info.cd120.module_hx.im.business.ListItem
import info.cd120.module_hx.im.business.MsgMapper
import info.cd120.module_hx.im.db.HytMessageType
import info.cd120.module_hx.im.db.entity.HytMessage

import org.json.JSONObject
import org.json.JSONTokener

object MsgParser {

    private val map: ArrayMap<HytMessageType, MsgMapper> by lazy {
        ArrayMap<HytMessageType, MsgMapper>()
            .apply {
                put(HytMessageType.Case, CaseMapper)
                put(HytMessageType.System, SystemMapper)
                put(HytMessageType.Advice, AdviceMapper)
                put(HytMessageType.Book, BookMapper)
                put(HytMessageType.Prescribe, PrescribeMapper)
            }
    }

    fun addMapper(messageType: HytMessageType, msgMapper: MsgMapper) {
        // This overwrites any mapper already held for this type, including the built-in ones.
        map[messageType] = msgMapper
    }

    fun parse(msg: HytMessage): ListItem {
        val mapper = map[msg.messageType]
        // The fallback works because HytMessage is itself a ListItem, so unmapped types show as
        // the raw message.
        return mapper?.map(msg)
            ?: msg /* fallback */
    }

    object CaseMapper : MsgMapper {
        override fun map(msg: HytMessage): ListItem {
            // If the body is not a JSON object (malformed text, an array or a bare value), the
            // tokenizer or this cast throws, and parse does not catch it.
            val obj = JSONTokener(msg.body).nextValue() as JSONObject
            val tagName = obj.optString("tagName")
            val description = obj.optString("description")
            val question = obj.optString("question")
            val admissionId = obj.optString("admissionId")
            return MedicalRecord(
                tagName, description, question, admissionId,
                msg.date?.time ?: 0
            )
        }
    }

    object SystemMapper : MsgMapper {
        override fun map(msg: HytMessage): ListItem {
            return SystemProps().apply {
                content = msg.body
                time = msg.date?.time ?: 0
            }
        }
    }

    object AdviceMapper : MsgMapper {
        override fun map(msg: HytMessage): ListItem {
            return SystemProps2().apply {
                // The Advice, Book and Prescribe mappers all build SystemProps2 with a fixed
                // label, type codes 0, 1 and 2, and the message's subId as admId.
                content = "医嘱"
                time = msg.date?.time ?: 0
                admId = msg.subId
                type = 0
            }
        }
    }

    object BookMapper : MsgMapper {
        override fun map(msg: HytMessage): ListItem {
            return SystemProps2().apply {
                content = "入院证"
                time = msg.date?.time ?: 0
                admId = msg.subId
                type = 1
            }
        }
    }

    object PrescribeMapper : MsgMapper {
        override fun map(msg: HytMessage): ListItem {
            // Only mosDrugId is taken from the body, and any other fields are ignored.
            val obj = JSONTokener(msg.body).nextValue() as JSONObject
            val mosDrugId = obj.optString("mosDrugId")
            return SystemProps2().apply {
                content = "电子处方"
                time = msg.date?.time ?: 0
                admId = msg.subId
                type = 2
                this.mosDrugId = mosDrugId
            }
        }
    }

}
