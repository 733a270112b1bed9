/*
 * Shows a React Native page inside the module's base screen. launch() puts the page path and an
 * optional params bundle in the intent. afterViewCreated() copies both into the initial props
 * under the same keys and starts the "module_hx" component in a ReactRootView. Every one of these
 * screens shares one ReactInstanceManager from the companion and reports its resume and destroy to
 * it.
 */
package info.cd120.module_hx

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import info.cd120.module_hx.base.HXBaseActivity
import info.cd120.module_hx.rn.AppNativePackage

/**
 * Hosts the React Native page named by the "path" extra, with "params" as its arguments.
 */
@Route(path = "/hx/reactnative")
class ReactNativeActivity : HXBaseActivity() {

    private val mRootView by lazy { ReactRootView(this) }

    /**
     * Returning 0 makes HXBaseActivity skip its own setContentView, so the React root view can be
     * set as content in afterViewCreated() instead.
     */
    override fun getLayoutId(): Int = 0

    override fun afterViewCreated() {
        val props = Bundle()
        props.putString("path", intent.getStringExtra("path"))
        props.putBundle("params", intent.getBundleExtra("params"))
        mRootView.startReactApplication(getReactInstanceManager(), "module_hx", props)
        setContentView(mRootView)
    }

    override fun onResume() {
        super.onResume()
        getReactInstanceManager().onHostResume(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mRootView.unmountReactApplication()
        getReactInstanceManager().onHostDestroy(this)
    }

    companion object {
        // One instance for the app, so the modules and events outlive a single page.
        private var sManager: ReactInstanceManager? = null

        @JvmStatic
        fun getReactInstanceManager(): ReactInstanceManager {
            // The manager is built on the first call from HXManger.context, so HXManger.init must
            // have run before any page opens.
            return sManager ?: ReactInstanceManager(HXManger.context, AppNativePackage()).also { sManager = it }
        }

        @JvmStatic
        fun launch(ctx: Context?, path: String, params: Bundle?) {
            val intent = Intent(ctx, ReactNativeActivity::class.java)
            intent.putExtra("path", path)
            intent.putExtra("params", params)
            // With a null ctx the intent is built but no screen starts.
            ctx?.startActivity(intent)
        }
    }
}
