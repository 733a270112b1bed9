/*
 * Wraps one non-null quickReplyId string in a data class with value equality.
 */
package info.cd120.module_hx.data

data class DeleteReplyReq(
    val quickReplyId: String
)
