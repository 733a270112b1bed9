/*
 * Exposes native actions to React Native JavaScript: opening the login and service-setting screens
 * by ARouter path, opening a chat with the given peer and admId, and starting the signature
 * screen. Methods that need an Activity read currentActivity at the moment of the call.
 */
package info.cd120.module_hx.rn

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import info.cd120.module_hx.im.other.ChatProps
import info.cd120.module_hx.online.OnlineChattingActivity
import info.cd120.module_hx.online.SignatureActivity

class AppNativeModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * JavaScript looks the module up under this exact name, so renaming it breaks every
     * script-side caller.
     */
    override fun getName() = "AppNativeModule"

    @ReactMethod
    fun appLogout() {
        ARouter.getInstance().build("/verification/LoginActivity")
            .navigation();
    }

    @ReactMethod
    fun launchIm(peer: String?, admId: String?) {
        val props = ChatProps(peer, admId);
        // The cast throws if no activity is attached when the script calls this.
        OnlineChattingActivity.launch(currentActivity as Context, props);
    }

    @ReactMethod
    fun goServiceSetting() {
        ARouter.getInstance().build("/mineservice/ServiceSettingCountryActivity")
            .navigation()
    }

    @ReactMethod
    fun authBySignForDrug() {
        // The safe call makes this a no-op when no activity is attached.
        currentActivity?.startActivity(Intent(currentActivity, SignatureActivity::class.java))
    }
}
