/*
 * Takes a handwritten signature from path_view and saves it as an image. It then uploads the image
 * with FileHttpWorker, tagged with the logged-in user's mobile number. On success the upload
 * result is emitted to the React Native context as an "authBySignForDrug" event and the screen
 * closes. On failure a toast is shown and the screen stays open so the user can retry. A loading
 * indicator stays up for the whole upload.
 */
package info.cd120.module_hx.online

import com.facebook.react.modules.core.DeviceEventManagerModule

import com.kangxin.common.byh.util.VertifyDataUtil

import info.cd120.module_hx.R
import info.cd120.module_hx.ReactNativeActivity
import info.cd120.module_hx.base.HXBaseActivity
import info.cd120.module_hx.im.utils.FileHttpWorker
import info.cd120.module_hx.utils.ToastUtils

import kotlinx.android.synthetic.main.hx_signature_activity.*

/**
 * 签名页面
 */
class SignatureActivity : HXBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.hx_signature_activity
    }
    
    override fun afterViewCreated() {
        title = "医生签名"
        clear.setOnClickListener {
            path_view.clear()
        }
        save_signature.setOnClickListener {
            // Blocks saving until the user has drawn on the pad. The clear button lets them start
            // over.
            if (!path_view.touched){
                ToastUtils.center(mThis, "请在空白处手写签名")
                return@setOnClickListener
            }
            val user=VertifyDataUtil.getInstance(applicationContext).loginData
            
            // The bitmap is written under the "/hx_signature.jpg" name, so each save replaces the
            // previous image.
            val info = FileHttpWorker.PutInfo(path_view.saveBitmap("/hx_signature.jpg"), user.mobileNumber)
            mObserver.showLoading()
            FileHttpWorker.asyncPut(info,
                success = {
                    mObserver.hideLoading()
                    ReactNativeActivity.getReactInstanceManager().currentReactContext?.getJSModule(
                        DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(
                        "authBySignForDrug" , it)
                    finish()
                },
                fail = {
                    mObserver.hideLoading()
                    ToastUtils.center(mThis, "签名上传失败")
                }
            )
        }
    }

}
