// Stand-in for the IM module's OffLineService provider (route /im/notify/OffLineImpProvider).
package com.kangxin.common.host;

import android.content.Context;
import android.content.Intent;

import com.kangxin.common.byh.service.OffLineService;

public class OffLineImpProvider implements OffLineService {
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void startOffLineActivity() {
        Intent intent = new Intent(mContext, OffLineActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
