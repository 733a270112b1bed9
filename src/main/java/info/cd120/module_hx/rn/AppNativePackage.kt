/*
 * Registers AppNativeModule with React Native. This package supplies no custom views and one
 * native module built from the given context.
 */
package info.cd120.module_hx.rn

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

class AppNativePackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return Collections.emptyList()
    }

    /**
     * A new module instance is created each time React builds a context. The list stays mutable to
     * match the interface's return type.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules = ArrayList<NativeModule>();
        modules.add(AppNativeModule(reactContext))
        return modules;
    }
}
