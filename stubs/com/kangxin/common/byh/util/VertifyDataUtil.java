// Stand-in for the shared module's VertifyDataUtil: the host's sign-in store, kept in
// SharedPreferences; until the host signs someone in it holds the demo doctor.
package com.kangxin.common.byh.util;

import android.content.Context;
import android.content.SharedPreferences;

public class VertifyDataUtil {
    private final SharedPreferences mPrefs;

    private VertifyDataUtil(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("login_data", Context.MODE_PRIVATE);
    }

    /** A fresh view on the store each call, so it always reads the current app's preferences. */
    public static VertifyDataUtil getInstance(Context context) {
        return new VertifyDataUtil(context);
    }

    public LoginData getLoginData() {
        return new LoginData(mPrefs.getString("mobileNumber", "13800138000"),
                mPrefs.getString("token", "hx-demo-token"));
    }

    public static class LoginData {
        private final String mobileNumber;
        private final String token;

        LoginData(String mobileNumber, String token) {
            this.mobileNumber = mobileNumber;
            this.token = token;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public String getToken() {
            return token;
        }
    }
}
