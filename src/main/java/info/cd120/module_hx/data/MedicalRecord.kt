/*
 * Holds nullable text fields plus createTime, which it exposes as its ordering key through
 * ListItem.
 */
package info.cd120.module_hx.data

import info.cd120.module_hx.im.business.ListItem

data class MedicalRecord(
    val name: String?,
    var description: String?,
    val question: String?,
    val admissionId: String?,
    val createTime: Long
) : ListItem {
    override fun timeForOrder() = createTime

    /**
     * status and statusDesc are declared in the body, so equals, hashCode, copy and toString all
     * ignore them.
     */
    var status = 0
    var statusDesc: String? = ""
}
