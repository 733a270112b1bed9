// Stand-in for the TRTC SDK's TXCloudVideoView: the view a video stream is drawn in. Nothing is
// drawn in-process, so the user it shows has no effect.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserId(String userId) {
    }
}
