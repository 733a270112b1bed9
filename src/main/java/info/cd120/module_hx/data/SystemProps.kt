package info.cd120.module_hx.data

import info.cd120.module_hx.im.business.ListItem

/**
 * A system tip in the chat list.
 */
class SystemProps : ListItem {
    var content: String? = null
    var time: Long = 0

    override fun timeForOrder() = time
}
