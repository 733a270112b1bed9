// Stand-in for the verification module's sign-in screen (route /verification/LoginActivity).
package com.kangxin.common.host;

public class LoginActivity extends HostScreen {
    public LoginActivity() {
        super("登录");
    }
}
