/*
 * Callback that receives the text the user confirms in the input dialog.
 */
package info.cd120.module_hx.dialog

interface InputDialogClickListener {
    fun onPositive(s: String)
}
