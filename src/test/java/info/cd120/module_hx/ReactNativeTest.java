/*
 * Drives the React Native host screen through ARouter and through the native module calls its JS
 * side makes, judging each call by the next activity Robolectric records as started. The helper
 * next pops one started intent from the shadow application and fails unless its component is the
 * expected class. Each step must therefore consume the intent it caused before the next step runs.
 * The last steps tear the page down and check that a module call made afterwards starts nothing.
 */
package info.cd120.module_hx;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.kangxin.common.host.LoginActivity;
import com.kangxin.common.host.ServiceSettingCountryActivity;

import info.cd120.module_hx.im.db.entity.HytData;
import info.cd120.module_hx.im.other.ChatProps;
import info.cd120.module_hx.online.OnlineChattingActivity;
import info.cd120.module_hx.online.SignatureActivity;
import info.cd120.module_hx.utils.RNUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReactNativeTest extends HostTest {

    /**
     * getNextStartedActivity removes the intent from the queue, so calling next twice for one
     * launch fails with the "nothing started" message rather than returning the same intent again.
     */
    private static Intent next(ShadowApplication app, Class<?> expected) {
        Intent intent = app.getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void routeHostsPageAndModuleCallsOpenScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        Bundle params = new Bundle();
        params.putString("admId", "A1001");
        // The route's path and params bundle become the ReactRootView's app properties, which are
        // read back from the first child of the content view.
        ARouter.getInstance().build("/hx/reactnative").withString("path", "/my/notice/details")
                .withBundle("params", params).navigation();
        ActivityController<ReactNativeActivity> page =
                Robolectric.buildActivity(ReactNativeActivity.class, next(shadowApp, ReactNativeActivity.class)).setup();
        ReactRootView root = (ReactRootView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("/my/notice/details", root.getAppProperties().getString("path"));
        assertEquals("A1001", root.getAppProperties().getBundle("params").getString("admId"));

        // Even with null params, launch starts another ReactNativeActivity whose path extra is the
        // given path.
        ReactNativeActivity.launch(page.get(), "/my/other", null);
        assertEquals("/my/other", next(shadowApp, ReactNativeActivity.class).getStringExtra("path"));

        ReactContext ctx = ReactNativeActivity.getReactInstanceManager().getCurrentReactContext();
        // launchIm takes the peer first and the sub id second, and they arrive in the ChatProps
        // parcelable as peer P001 and sub id A1001.
        ctx.invoke("AppNativeModule", "launchIm", "P001", "A1001");
        ChatProps props = next(shadowApp, OnlineChattingActivity.class).getParcelableExtra("props");
        assertEquals("P001", props.getPeer());
        assertEquals("A1001", props.getSubId());
        ctx.invoke("AppNativeModule", "appLogout");
        next(shadowApp, LoginActivity.class);
        ctx.invoke("AppNativeModule", "goServiceSetting");
        next(shadowApp, ServiceSettingCountryActivity.class);
        ctx.invoke("AppNativeModule", "authBySignForDrug");
        next(shadowApp, SignatureActivity.class);

        // A page's params may carry booleans; RNUtil turns such an object into a Bundle.
        HytData data = new HytData();
        data.setTeam(true);
        assertTrue(RNUtil.toBundle(data).getBoolean("isTeam"));

        // Once the page is destroyed, authBySignForDrug must start nothing, so the queue stays
        // empty instead of holding a SignatureActivity intent.
        page.pause().stop().destroy();
        ctx.invoke("AppNativeModule", "authBySignForDrug");
        assertNull(shadowApp.getNextStartedActivity());
    }
}
