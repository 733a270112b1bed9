/*
 * Converts one HytMessage into the ListItem type that ChatView.onPrevious receives.
 */
package info.cd120.module_hx.im.business

import info.cd120.module_hx.im.db.entity.HytMessage

interface MsgMapper {
    fun map(msg: HytMessage): ListItem
}
