// Stand-in for the route roots of the host's other modules, the ones this module navigates to
// (registered by BaseApplication).
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$common implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("verification", ARouter$$Group$$verification.class);
    routes.put("mineservice", ARouter$$Group$$mineservice.class);
    routes.put("im", ARouter$$Group$$im.class);
  }
}
