/*
 * Wraps one non-null admId string in a data class with value equality.
 */
package info.cd120.module_hx.data

data class EndAdmReq(
    val admId: String
)
