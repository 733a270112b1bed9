/*
 * Holds one required string, admissionId, as its sole property.
 */
package info.cd120.module_hx.data

data class CaseReq(
    val admissionId: String
)
