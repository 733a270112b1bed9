// Stand-in for the Tencent IM SDK's TIMUserConfig: the session's status listener. The stand-in
// keeps messages only in memory and has no recent-contact list, so those switches have no effect.
package com.tencent.imsdk;

public class TIMUserConfig {
    private TIMUserStatusListener userStatusListener;

    public TIMUserStatusListener getUserStatusListener() {
        return userStatusListener;
    }

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        this.userStatusListener = listener;
        return this;
    }

    public TIMUserConfig setStorageEnabled(boolean enabled) {
        return this;
    }

    public TIMUserConfig setRecentContactEnabled(boolean enabled) {
        return this;
    }
}
