// Stand-in for the IM module's offline screen, shown when the IM session ends from elsewhere.
package com.kangxin.common.host;

public class OffLineActivity extends HostScreen {
    public OffLineActivity() {
        super("您已下线");
    }
}
