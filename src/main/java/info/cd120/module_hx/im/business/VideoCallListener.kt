/*
 * Told when the patient refuses a video call; CallMgr calls it on the main thread.
 */
package info.cd120.module_hx.im.business

interface VideoCallListener {
    fun onRefuse()
}
