// Stand-in for the provider index of the host's IM module (registered by BaseApplication).
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.kangxin.common.host.OffLineImpProvider;

import java.util.Map;

public class ARouter$$Providers$$common implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    providers.put("com.kangxin.common.byh.service.OffLineService", RouteMeta.build(RouteType.PROVIDER, OffLineImpProvider.class, "/im/notify/OffLineImpProvider", "im", null, -1, Integer.MIN_VALUE));
  }
}
