package info.cd120.module_hx;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.kangxin.common.byh.service.HXService;

import info.cd120.module_hx.im.IMManager;
import info.cd120.module_hx.im.db.HytDatabase;

/**
 * Also registered by interface name HXService, so lookups by path or by interface both resolve
 * here.
 */
@Route(path = "/hx/service")
public class HXServiceImp implements HXService
{
    /**
     * Needs no setup; every call reads state directly.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * Counts unread messages for the logged-in IM user only.
     */
    @Override
    public int getIMUnreadCount()
    {
        return HytDatabase.Companion.getMessageDao().getAllUnreadCount(IMManager.INSTANCE.getUserId());
    }
}
