/*
 * Tests the handwritten signature pad. A cleared pad refuses to save, and a failed upload keeps
 * the screen open and sends nothing to React Native. A successful save writes the image file,
 * finishes, and emits one authBySignForDrug event whose second value is a URL serving the same
 * bytes. Events are counted from the emitter list's size at the start, so events from earlier
 * tests do not matter. The test switches the upload outcome through the mobileNumber entry in
 * login_data.
 */
package info.cd120.module_hx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import info.cd120.module_hx.online.SignatureActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest extends HostTest {

    /**
     * One down, move and up sequence is enough for the pad to count as signed.
     */
    private static void stroke(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    @Test
    public void drawClearAndSaveHandsUrlToReactNative() throws Exception {
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        View pad = activity.findViewById(R.id.path_view);
        View save = activity.findViewById(R.id.save_signature);
        List<Object[]> events = ((RCTDeviceEventEmitter) ReactNativeActivity.getReactInstanceManager()
                .getCurrentReactContext().getJSModule(RCTDeviceEventEmitter.class)).events;
        int before = events.size();

        stroke(pad);
        // Clearing after drawing leaves the pad empty, so save shows the prompt toast instead of
        // uploading.
        activity.findViewById(R.id.clear).performClick();
        save.performClick();
        assertEquals("请在空白处手写签名", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        SharedPreferences login = activity.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        login.edit().putString("mobileNumber", "").commit();
        stroke(pad);
        save.performClick();
        // A progress dialog shows during the upload and is dismissed once it fails.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(() -> "签名上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(before, events.size());

        // The pad still holds the second stroke, so save can go straight to the upload.
        login.edit().remove("mobileNumber").commit();
        save.performClick();
        idleUntil(activity::isFinishing);
        assertEquals(before + 1, events.size());
        Object[] event = events.get(before);
        assertEquals("authBySignForDrug", event[0]);
        byte[] saved = Files.readAllBytes(new File(activity.getFilesDir(), "hx_signature.jpg").toPath());
        assertTrue(saved.length > 0);
        // The URL taken from the event is fetched, and its body is compared with the saved file
        // byte for byte.
        try (Response res = new OkHttpClient().newCall(new Request.Builder().url((String) event[1]).build()).execute()) {
            assertEquals(200, res.code());
            assertArrayEquals(saved, res.body().bytes());
        }
    }
}
