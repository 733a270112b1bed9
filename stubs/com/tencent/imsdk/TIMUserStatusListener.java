// Stand-in for the Tencent IM SDK's TIMUserStatusListener: told when the session ends from the
// server's side (TIMManager.forceOffline / expireUserSig play that side).
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
