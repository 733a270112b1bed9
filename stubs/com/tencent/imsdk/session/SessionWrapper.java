// Stand-in for the Tencent IM SDK's SessionWrapper: the stand-in runs in the app's one process,
// which is therefore its main process.
package com.tencent.imsdk.session;

import android.content.Context;

public class SessionWrapper {
    public static boolean isMainProcess(Context context) {
        return true;
    }
}
