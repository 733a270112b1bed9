package info.cd120.module_hx.im.business

/**
 * A row of the chat list; rows are kept in ascending timeForOrder() order.
 */
interface ListItem {
    fun timeForOrder(): Long
}
