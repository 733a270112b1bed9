package info.cd120.module_hx.data

/**
 * One page of consultations. unread and createTime are replaced from the local database.
 */
data class AdvisoryEntity(
    val total: Int,
    val list: List<ListBean>
) {
    data class ListBean(
        val admId: String,
        val status: Int,
        var unread: Int,
        val isInformStatus: Boolean,
        val gender: Int,
        val age: Int,
        val patientName: String?,
        val organName: String?,
        val servTypeDesc: String?,
        val statusDesc: String?,
        var createTime: Long
    )
}
