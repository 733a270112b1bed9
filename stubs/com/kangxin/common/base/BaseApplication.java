// Stand-in for the shared module's BaseApplication: the host's start-up, here ARouter's set-up.
package com.kangxin.common.base;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;

import java.lang.reflect.Method;

public class BaseApplication extends Application {
    // Route classes the app's package scan would find: ARouter's own, this module's, the host's.
    private static final String[] ROUTES = {
            "Root$$arouterapi", "Providers$$arouterapi",
            "Root$$module_hx", "Providers$$module_hx",
            "Root$$common"};

    @Override
    public void onCreate() {
        super.onCreate();
        // No dex files to scan here, so the classes are registered as the arouter-register
        // plugin does, before init.
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String name : ROUTES) {
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$" + name);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ARouter.init(this);
    }
}
