// Stand-in for the TRTC SDK's TRTCCloud: an in-process video room with no camera, microphone or
// server. It keeps whether this side is in the room; events come to the listener on the main
// thread. A run plays the other side with remoteUserEnter, and the service with failNextEnter.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    private static TRTCCloud instance;

    private TRTCCloudListener listener;
    private boolean inRoom;
    private int enterError;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    /** Calls the listener set at the time the event is handled. */
    private void onMain(Callback c) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TRTCCloudListener l = listener;
            if (l != null) c.call(l);
        });
    }

    private interface Callback {
        void call(TRTCCloudListener l);
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        long error = enterError;
        enterError = 0;
        if (error < 0) {
            onMain(l -> l.onEnterRoom(error));
            return;
        }
        inRoom = true;
        onMain(l -> l.onEnterRoom(SystemClock.elapsedRealtime() - start));
    }

    public void exitRoom() {
        if (!inRoom) return;
        inRoom = false;
        onMain(l -> l.onExitRoom(0));
    }

    // Nothing is captured or drawn in-process, so the camera, audio and view calls have no effect.

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
    }

    public void startLocalAudio() {
    }

    public void switchCamera() {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId) {
    }

    /** For a run: whether this side is in a room. */
    public boolean isInRoom() {
        return inRoom;
    }

    /** For a run: the next enterRoom fails with this negative error code. */
    public void failNextEnter(int code) {
        enterError = code;
    }

    /** For a run: the other side joins the room. */
    public void remoteUserEnter(String userId) {
        onMain(l -> l.onUserEnter(userId));
    }
}
