package info.cd120.module_hx.data

import info.cd120.module_hx.im.business.ListItem

/**
 * A card in the chat list (type 0 advice, 1 admission, 2 prescription with mosDrugId).
 */
class SystemProps2 : ListItem {
    var content: String? = null
    var time: Long = 0
    var admId: String? = null
    var type: Int = 0
    var mosDrugId: String? = null

    override fun timeForOrder() = time
}
