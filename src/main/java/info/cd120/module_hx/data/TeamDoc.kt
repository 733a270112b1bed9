/*
 * Carries one team doctor's identity, organization, title and department; only firstWord can
 * change or be null.
 */
package info.cd120.module_hx.data

data class TeamDoc(
    val doctorId: String,
    val doctorName: String,
    var firstWord: String?,
    val organId: String,
    val organName: String,
    val titleName: String,
    val deptName: String,
    val headImage: String,
    val transferStr: String,
    val currentDoctor: Boolean
)
