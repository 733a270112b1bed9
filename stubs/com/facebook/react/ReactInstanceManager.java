// Stand-in for React Native's ReactInstanceManager: a host with no JS engine. Building it makes
// the React context at once and registers the native modules of each package with it.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ReactInstanceManager {
    private final ReactApplicationContext mContext;

    public ReactInstanceManager(Context context, ReactPackage... packages) {
        mContext = new ReactApplicationContext(context.getApplicationContext());
        for (ReactPackage p : packages) {
            for (NativeModule module : p.createNativeModules(mContext)) {
                mContext.addNativeModule(module);
            }
        }
    }

    public ReactContext getCurrentReactContext() {
        return mContext;
    }

    public void onHostResume(Activity activity) {
        mContext.onHostResume(activity);
    }

    /** Only the activity in front clears it, so a page closing behind another keeps it. */
    public void onHostDestroy(Activity activity) {
        if (mContext.getCurrentActivity() == activity) mContext.onHostDestroy();
    }
}
