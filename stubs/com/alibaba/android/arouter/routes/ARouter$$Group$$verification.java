// Stand-in for the route group the host's module generates for "verification" (registered by BaseApplication).
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.kangxin.common.host.LoginActivity;

import java.util.Map;

public class ARouter$$Group$$verification implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/verification/LoginActivity", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/verification/LoginActivity", "verification", null, -1, Integer.MIN_VALUE));
  }
}
