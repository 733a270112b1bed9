// Stand-in for the route group the host's module generates for "mineservice" (registered by BaseApplication).
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.kangxin.common.host.ServiceSettingCountryActivity;

import java.util.Map;

public class ARouter$$Group$$mineservice implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/mineservice/ServiceSettingCountryActivity", RouteMeta.build(RouteType.ACTIVITY, ServiceSettingCountryActivity.class, "/mineservice/ServiceSettingCountryActivity", "mineservice", null, -1, Integer.MIN_VALUE));
  }
}
