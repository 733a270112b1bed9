/*
 * Bundles admId and teamId into one immutable value with generated equality and copy.
 */
package info.cd120.module_hx.data

data class TeamDocListReq(
    val admId: String,
    val teamId: String
)
