// Stand-in for the shared module's HXService: the provider interface the host asks this module for.
package com.kangxin.common.byh.service;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface HXService extends IProvider {
    int getIMUnreadCount();
}
