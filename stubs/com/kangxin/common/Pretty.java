// Stand-in for the shared module's Pretty: the app-wide log set-up, built once at start. This
// module does not log through it, so the stand-in has nothing to set up.
package com.kangxin.common;

import android.content.Context;

public class Pretty {
    private Pretty() {
    }

    public static class Builder {
        public Builder init(Context context) {
            return this;
        }

        public Pretty build() {
            return new Pretty();
        }
    }
}
