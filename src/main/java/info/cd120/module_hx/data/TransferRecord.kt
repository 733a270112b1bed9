/*
 * Records one action from an operating doctor toward a target doctor, ordered as a ListItem by
 * createTime.
 */
package info.cd120.module_hx.data

import info.cd120.module_hx.im.business.ListItem

data class TransferRecord(
    val admId: String,
    val teamId: String,
    val operateDoctorId: String,
    val operateDoctorName: String,
    val toDoctorId: String,
    val toDoctorName: String,
    val actionType: Int,
    var createTime: Long = 0,
    // 操作记录描述
    val operateMsg: String
) : ListItem {
    /**
     * The ordering key is createTime, which stays 0 unless passed in or reassigned.
     */
    override fun timeForOrder(): Long {
        return this.createTime
    }
}
