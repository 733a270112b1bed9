/*
 * Pairs a non-null admId with a non-null message string.
 */
package info.cd120.module_hx.data

data class RefuseAdmReq(
    val admId: String,
    val message: String
)
