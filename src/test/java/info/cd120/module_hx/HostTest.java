package info.cd120.module_hx;

import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;

import info.cd120.module_hx.im.IMManager;
import info.cd120.module_hx.im.TXMsgListener;
import info.cd120.module_hx.im.db.HytDatabase;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Lazy;

import org.junit.After;
import org.junit.BeforeClass;

import standin.server.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host around every run: the stand-in server at BuildConfig.API_HOST, started before
 * Robolectric creates HXApplication and set back to its seed before each test class. Each test is
 * a new process to the app, so what the host keeps per process (ARouter, the database) is let go
 * after it.
 */
public abstract class HostTest {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) server = ApiServer.start(URI.create(BuildConfig.API_HOST).getPort());
        else server.reset();
    }

    @After
    public void endProcess() throws Exception {
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        Field database = HytDatabase.class.getDeclaredField("database");
        database.setAccessible(true);
        HytDatabase db = (HytDatabase) database.get(null);
        if (db != null) db.close();
        database.set(null, null);
        // chats left open by a test would otherwise go on taking the next test's messages
        Field listeners = TXMsgListener.class.getDeclaredField("mListeners$delegate");
        listeners.setAccessible(true);
        ((List<?>) ((Lazy<?>) listeners.get(null)).getValue()).clear();
        IMManager.INSTANCE.setCurrentPeer(null);
        Field reactManager = ReactNativeActivity.class.getDeclaredField("sManager");
        reactManager.setAccessible(true);
        reactManager.set(null, null);
    }

    /** Runs the main looper until done holds (io-thread work posts back to it), at most 10 s. */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
