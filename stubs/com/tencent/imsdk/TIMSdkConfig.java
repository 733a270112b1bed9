// Stand-in for the Tencent IM SDK's TIMSdkConfig: the settings the SDK starts with. The stand-in
// has no server and writes no log, so the app id and these settings are accepted and have no effect.
package com.tencent.imsdk;

public class TIMSdkConfig {
    public TIMSdkConfig(int sdkAppId) {
    }

    public TIMSdkConfig setAccoutType(String accountType) {
        return this;
    }

    public TIMSdkConfig enableLogPrint(boolean enable) {
        return this;
    }

    public TIMSdkConfig setLogLevel(int level) {
        return this;
    }
}
