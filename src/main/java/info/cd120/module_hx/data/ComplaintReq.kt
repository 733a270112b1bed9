/*
 * Bundles complaint text with the service log id and service type.
 */
package info.cd120.module_hx.data

data class ComplaintReq(
    val content: String,
    val servLogId: String,
    val servType: Int
)
