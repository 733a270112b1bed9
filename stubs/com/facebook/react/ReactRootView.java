// Stand-in for React Native's ReactRootView: with no JS to render, it shows the app it hosts and
// the initial properties (the page path) as text.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        mAppProperties = initialProperties;
        TextView page = new TextView(getContext());
        page.setText(moduleName + " " + initialProperties);
        addView(page);
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }

    public void unmountReactApplication() {
        removeAllViews();
    }
}
