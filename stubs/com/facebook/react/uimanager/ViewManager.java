// Stand-in for React Native's ViewManager: a native view type a package may add (none here).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
}
