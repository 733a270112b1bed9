/*
 * Holds a patient id and a card number, either of which may be null.
 */
package info.cd120.module_hx.data

data class CardNoRes(
    val patientId: String?,
    val cardNo: String?
)
