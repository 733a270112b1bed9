/*
 * Groups thirteen boolean flags that default to false, plus one nullable string, in an immutable
 * holder with value equality.
 */
package info.cd120.module_hx.data

data class AdmAction(
    val canAccept: Boolean = false,
    val canAppeal: Boolean = false,
    val canEndAdm: Boolean = false,
    val canHospitalization: Boolean = false,
    val canInspection: Boolean = false,
    val canRefuse: Boolean = false,
    val canTalk: Boolean = false,
    val canTransfer: Boolean = false,
    val canPrescribe: Boolean = false,
    val canDrug: Boolean = false,
    val drugReason: String?,
    val canAdmDelay: Boolean = false,
    val canReview: Boolean = false,
    val canVideo: Boolean = false,
)
