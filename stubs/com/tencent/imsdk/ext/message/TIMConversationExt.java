// Stand-in for the Tencent IM SDK's TIMConversationExt: read marks of a conversation.
package com.tencent.imsdk.ext.message;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /** Marks read every message of the conversation up to and including msg (all when null). */
    public void setReadMessage(TIMMessage msg, TIMCallBack callBack) {
        conversation.markRead(msg);
        new Handler(Looper.getMainLooper()).post(callBack::onSuccess);
    }
}
