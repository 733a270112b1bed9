// Stand-in for the Tencent IM SDK's TIMMessageListener: receives new messages on the main thread.
// Every listener gets them; the stand-in ignores the result.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
