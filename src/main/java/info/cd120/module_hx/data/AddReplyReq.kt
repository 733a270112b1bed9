/*
 * Holds one required string, content, as its only property.
 */
package info.cd120.module_hx.data

data class AddReplyReq(
    val content: String
)
