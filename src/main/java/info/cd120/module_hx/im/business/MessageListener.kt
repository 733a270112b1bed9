/*
 * Single callback for receiving a new HytMessage.
 */
package info.cd120.module_hx.im.business

import info.cd120.module_hx.im.db.entity.HytMessage

interface MessageListener {
    fun onNewMessage(message: HytMessage)
}
