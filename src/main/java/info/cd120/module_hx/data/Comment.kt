/*
 * Carries a comment's app and doctor scores and texts as a list entry.
 */
package info.cd120.module_hx.data

import info.cd120.module_hx.im.business.ListItem

data class Comment(
    val appComment: String?,
    val appScore: Int,
    val commentCreateTime: Long,
    val commentTag: String?,
    val doctorComment: String?,
    val doctorScore: Int
) : ListItem {
    /**
     * Ordering uses the comment's creation time.
     */
    override fun timeForOrder(): Long {
        return commentCreateTime
    }
}
