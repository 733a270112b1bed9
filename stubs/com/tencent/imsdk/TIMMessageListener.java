// Stand-in for the Tencent IM SDK's TIMMessageListener: receives new messages on the main thread;
// returning true keeps them from the listeners registered after this one.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
