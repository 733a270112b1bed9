package info.cd120.module_hx.im.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders for chat media under the app's files dir, created on first use.
 */
public class LocalFileUtils {
    public static String getImageFileDir(Context context) {
        return dir(context, "hx_image");
    }

    public static String getVoiceFileDir(Context context) {
        return dir(context, "hx_voice");
    }

    private static String dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
