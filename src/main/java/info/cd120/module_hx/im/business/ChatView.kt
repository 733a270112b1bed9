/*
 * Callbacks for a chat screen: new message, updated message, earlier list items.
 */
package info.cd120.module_hx.im.business

import info.cd120.module_hx.im.db.entity.HytMessage

interface ChatView {
    fun onNewMsg(msg: HytMessage)
    fun onMsgUpdate(msg: HytMessage)
    fun onPrevious(messages: List<ListItem>)
}
