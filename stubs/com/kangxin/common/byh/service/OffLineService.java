// Stand-in for the shared module's OffLineService: the IM module's provider of the offline screen.
package com.kangxin.common.byh.service;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface OffLineService extends IProvider {
    void startOffLineActivity();
}
