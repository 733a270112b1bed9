package info.cd120.module_hx.data

/**
 * Request body for one page of a consultation's server message records.
 */
class GetIMRecord {
    var appointmentId: List<String>? = null
    var page: Int = 0
    var businessCode: String? = null
    var msgType: String? = null
    var pageSize: Int = 0
}
