// Stand-in for the mine-service module's service settings screen
// (route /mineservice/ServiceSettingCountryActivity).
package com.kangxin.common.host;

public class ServiceSettingCountryActivity extends HostScreen {
    public ServiceSettingCountryActivity() {
        super("服务设置");
    }
}
