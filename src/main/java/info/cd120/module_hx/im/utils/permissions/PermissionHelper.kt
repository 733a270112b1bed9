/*
 * Requests runtime permissions through RxPermissions2 from an activity or fragment and reports the
 * outcome to a CallBack. Each result from requestEachCombined either calls onGranted directly or
 * sets up one shared, non-cancelable dialog with a message and a positive button and then shows
 * it. A granted camera permission is also checked against the hardware before it counts. The
 * rationale path asks again when confirmed, while permanent denial and a failed camera check offer
 * system settings and then call onDenial. The dialog is built lazily from mActivity, so both
 * constructors set mActivity before any request runs.
 */
package info.cd120.module_hx.im.utils.permissions

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.Camera
import android.provider.Settings

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * 权限管理类,提供链式调用申请权限
 * ```
 *  PermissionHelper
 *             .with(this)
 *             .getPermission(object : PermissionHelper.CallBack{
 *                 override fun onGranted() {
 *                     ToastUtils.showShort("Granted!")
 *                 }
 *
 *                 override fun onDenial() {
 *                     ToastUtils.showShort("Denial!")
 *                 }
 *             }, Manifest.permission.CAMERA)
 *```
 */

class PermissionHelper {

    private val mRxPermissions: RxPermissions2
    internal lateinit var mActivity: FragmentActivity
    /**
     * Created once and reused across requests. Each dialog path overwrites the message and
     * positive button before show(). Because setCancelable(false) is set, the positive button is
     * the only way to close it.
     */
    private val mDialog by lazy {
        val builder = AlertDialog.Builder(mActivity)
                .setTitle("温馨提示")
                .setCancelable(false)
        builder.create()
    }

    constructor(fragment: Fragment) {
        // The non-null assertion makes construction throw when the fragment has no activity.
        mActivity = fragment.activity!!
        mRxPermissions = RxPermissions2(fragment)
    }

    constructor(activity: FragmentActivity) {
        mActivity = activity
        mRxPermissions = RxPermissions2(activity)
    }

    fun getPermission(
        callback: CallBack,
        vararg permission: String
    ){
        mRxPermissions.requestEachCombined(*permission)
                .subscribe { result ->
                    if (result.granted) {
                        // A system grant that includes CAMERA counts as granted only if
                        // checkCamera can actually open the camera.
                        if (permission.contains(Manifest.permission.CAMERA)) {
                            if (checkCamera()) {
                                callback.onGranted()
                                // Returning skips the show() call at the end of the lambda, so no
                                // dialog appears on success.
                                return@subscribe
                            } else {
                                mDialog.setMessage("摄像头权限被拒绝，请到系统设置中手动打开相应权限。")
                                mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "去设置"
                                ) { dialog, _ ->
                                    val intent = Intent()
                                    intent.action = Settings.ACTION_SETTINGS
                                    // Settings opens only if some activity resolves the intent.
                                    // The dialog is dismissed and onDenial is called either way.
                                    if (intent.resolveActivity(mActivity.packageManager) != null) {
                                        mActivity.startActivity(intent)
                                    }
                                    dialog.dismiss()
                                    callback.onDenial()
                                }
                            }
                        } else {
                            callback.onGranted()
                            return@subscribe
                        }
                    } else if (result.shouldShowRequestPermissionRationale) {
                        mDialog.setMessage("上绕需要" + explain(*permission) + "方可进行下一步操作")
                        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定"
                        ) { dialog, _ ->
                            getPermission(callback, *permission)
                            dialog.dismiss()
                        }
                    } else {
                        mDialog.setMessage(explain(*permission) + "被拒绝，请到系统设置中手动打开相应权限。")
                        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "去设置"
                        ) { dialog, _ ->
                            val intent = Intent()
                            intent.action = Settings.ACTION_SETTINGS
                            if (intent.resolveActivity(mActivity.packageManager) != null) {
                                mActivity.startActivity(intent)
                            }
                            dialog.dismiss()
                            callback.onDenial()
                        }
                    }
                    // Every branch that did not return has prepared the dialog. show() does
                    // nothing if the dialog is already visible.
                    show()
                }


    }

    /**
     * Maps each permission to a label and joins them with "、". For example, CAMERA and
     * RECORD_AUDIO build "相机权限、录音权限、" before the trailing mark is removed. Unknown permissions add
     * an empty label but still add a separator, and duplicates such as both storage permissions
     * repeat "存储权限".
     */
    internal fun explain(vararg permission: String?): String {
        val builder = StringBuilder()
        for (s in permission) {
            val label = when (s) {
                Manifest.permission.ACCESS_FINE_LOCATION -> "定位权限"
                Manifest.permission.READ_EXTERNAL_STORAGE -> "存储权限"
                Manifest.permission.ACCESS_COARSE_LOCATION -> "定位权限"
                Manifest.permission.CAMERA -> "相机权限"
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> "存储权限"
                Manifest.permission.RECORD_AUDIO -> "录音权限"
                else -> ""
            }
            builder.append(label).append("、")
        }
        // Removes the trailing separator. With no permissions the builder stays empty and the
        // result is "".
        if (!builder.isEmpty()) {
            builder.deleteCharAt(builder.length - 1)
        }
        return builder.toString()
    }


    internal fun show() {
        if (!mDialog.isShowing) mDialog.show()
    }

    /**
     * Probes the camera by opening it and releasing it at once. Any exception counts as unusable,
     * but a null from open still returns true.
     */
    internal fun checkCamera(): Boolean {
        try {
            val camera = Camera.open()
            if (camera != null) {
                camera.release()
            }
            return true
        } catch (e: Exception) {
            return false
        }

    }

    interface CallBack {
        fun onGranted()

        fun onDenial()
    }

    companion object {

        fun with(context: Context): PermissionHelper {
            // Only a FragmentActivity can host the request, so any other Context throws here.
            if (context !is FragmentActivity) {
                throw RuntimeException("Context must be mActivity!")
            }
            return PermissionHelper(context)
        }

        fun with(fragment: Fragment): PermissionHelper {
            return PermissionHelper(fragment)
        }
    }
}
