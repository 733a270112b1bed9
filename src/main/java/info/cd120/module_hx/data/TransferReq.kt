/*
 * Request data for a transfer: team and adm ids, plus an optional target doctor and message.
 */
package info.cd120.module_hx.data

data class TransferReq(
    val teamId: String,
    val admId: String,
    val toDoctorId: String?,
    val message: String?
)
