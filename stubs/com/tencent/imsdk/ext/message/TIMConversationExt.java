// Stand-in for the Tencent IM SDK's TIMConversationExt: read marks of a conversation. The stand-in
// keeps no unread counts, so marking read only reports success.
package com.tencent.imsdk.ext.message;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;

public class TIMConversationExt {
    public TIMConversationExt(TIMConversation conversation) {
    }

    public void setReadMessage(TIMMessage msg, TIMCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(callBack::onSuccess);
    }
}
