// Stand-in for the route group the host's module generates for "im" (registered by BaseApplication).
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.kangxin.common.host.OffLineImpProvider;

import java.util.Map;

public class ARouter$$Group$$im implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/im/notify/OffLineImpProvider", RouteMeta.build(RouteType.PROVIDER, OffLineImpProvider.class, "/im/notify/OffLineImpProvider", "im", null, -1, Integer.MIN_VALUE));
  }
}
