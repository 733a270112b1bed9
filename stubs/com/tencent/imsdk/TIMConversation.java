// Stand-in for the Tencent IM SDK's TIMConversation: one chat, by type and peer (a user or a group
// id). It keeps, in memory, the messages sent and received in it, oldest first.
package com.tencent.imsdk;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> messages = new CopyOnWriteArrayList<>();

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** The result comes on the main thread; see TIMManager.failNextSend. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        TIMManager.getInstance().send(this, msg, callBack);
    }

    /** For a run: the messages sent (successfully) and received here. */
    public List<TIMMessage> getMessages() {
        return Collections.unmodifiableList(messages);
    }
}
