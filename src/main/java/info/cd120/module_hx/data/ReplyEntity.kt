/*
 * Pairs a non-null quickReplyId with its non-null content text.
 */
package info.cd120.module_hx.data

data class ReplyEntity(
    val quickReplyId: String,
    val content: String
)
