/*
 * Carries a quick reply's text and its id, which may be null.
 */
package info.cd120.module_hx.data

data class UpdateReplyReq(
    val quickReplyId: String?,
    val content: String
)
