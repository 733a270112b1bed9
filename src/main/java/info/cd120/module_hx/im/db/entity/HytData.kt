package info.cd120.module_hx.im.db.entity

import info.cd120.module_hx.im.utils.JsonUtil

/**
 * The app data carried as JSON in a message's custom element, and stored with the message through
 * Converters. userAction 2000 marks a chat message.
 */
class HytData {
    var msgId: String = ""
    var userAction: Int = 0
    var businessCode: String? = null
    var appointmentId: String? = null
    var doctorName: String? = null
    var doctorHeadUrl: String? = null
    var hospitalCode: String? = null
    var isTeam: Boolean = false
    var applicationCode: String? = null
    var toApplicationCode: String? = null
    /** A HytMessageType name, e.g. "TEXT". */
    var msgType: String? = null
    var attacheUrl: String? = null
    /** Voice length in seconds. */
    var duration: Int = 0

    override fun toString(): String = JsonUtil.gson.toJson(this)
}
