package info.cd120.module_hx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import info.cd120.module_hx.im.view.PullRecyclerView;
import info.cd120.module_hx.online.ConsultListActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Robolectric is the Android host. It starts the stand-in server,
 * HXApplication and the launcher ConsultListActivity as Android would, and leaves a PNG of the
 * launcher screen under target/. A launcher, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends HostTest {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(ConsultListActivity.class).setup().get();
        PullRecyclerView list = activity.findViewById(R.id.list);
        idleUntil(() -> list.getMyRecyclerView().getAdapter().getItemCount() > 0);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launcher.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher screen: " + png);
    }
}
