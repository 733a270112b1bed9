/*
 * Holds two Long values, edTime and nowTime; as a plain class it compares by identity.
 */
package info.cd120.module_hx.data

class StartAdmRes(
    val edTime: Long,
    val nowTime: Long
)
