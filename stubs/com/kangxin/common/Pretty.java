// Stand-in for the shared module's Pretty: the app-wide log set-up, built once at start.
package com.kangxin.common;

import android.content.Context;
import android.util.Log;

public class Pretty {
    private static String sTag = "Pretty";

    private Pretty() {
    }

    public static class Builder {
        private Context mContext;

        public Builder init(Context context) {
            mContext = context.getApplicationContext();
            return this;
        }

        /** Logs from here on are tagged with the app's package name. */
        public Pretty build() {
            sTag = mContext.getPackageName();
            Log.i(sTag, "log set up");
            return new Pretty();
        }
    }
}
