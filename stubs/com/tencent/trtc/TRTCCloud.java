// Stand-in for the TRTC SDK's TRTCCloud: an in-process video room with no camera, microphone or
// server. It keeps who is in the room and which views show whom; events come to the listener on
// the main thread. A run plays the other side with remoteUserEnter and remoteUserLeave. Entering
// with an app id of 0, an empty user id or signature, or a room id below 1 fails with error -3301.
package com.tencent.trtc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {
    private static TRTCCloud instance;

    private TRTCCloudListener listener;
    private boolean inRoom;
    private boolean frontCamera = true;
    private boolean localAudio;
    private TXCloudVideoView localView;
    private final Map<String, TXCloudVideoView> remoteUsers = new HashMap<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.listener = null;
            instance.leave();
        }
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
        if (params.sdkAppId == 0 || params.userId == null || params.userId.isEmpty()
                || params.userSig == null || params.userSig.isEmpty() || params.roomId < 1) {
            onMain(l -> l.onError(-3301, "enter room failed: invalid params", new Bundle()));
            return;
        }
        inRoom = true;
        onMain(l -> l.onEnterRoom(SystemClock.elapsedRealtime() - start));
    }

    public void exitRoom() {
        if (!inRoom) return;
        leave();
        onMain(l -> l.onExitRoom(0));
    }

    private void leave() {
        inRoom = false;
        localView = null;
        localAudio = false;
        remoteUsers.clear();
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        localView = view;
    }

    public void startLocalAudio() {
        localAudio = true;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /** Nothing is drawn in-process, so the fill mode has no effect. */
    public void setLocalViewFillMode(int mode) {
    }

    /** Nothing is drawn in-process, so the fill mode has no effect. */
    public void setRemoteViewFillMode(String userId, int mode) {
    }

    /** Shows the user in view if the user is in the room. */
    public void startRemoteView(String userId, TXCloudVideoView view) {
        if (remoteUsers.containsKey(userId)) remoteUsers.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        if (remoteUsers.containsKey(userId)) remoteUsers.put(userId, null);
    }

    /** For a run: whether this side is in a room. */
    public boolean isInRoom() {
        return inRoom;
    }

    /** For a run: the view showing the local camera, null when none. */
    public TXCloudVideoView getLocalView() {
        return localView;
    }

    /** For a run: the view showing this remote user, null when none. */
    public TXCloudVideoView getRemoteView(String userId) {
        return remoteUsers.get(userId);
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isLocalAudio() {
        return localAudio;
    }

    /** For a run: the other side joins the room (ignored when this side is not in one). */
    public void remoteUserEnter(String userId) {
        if (!inRoom || remoteUsers.containsKey(userId)) return;
        remoteUsers.put(userId, null);
        onMain(l -> l.onUserEnter(userId));
    }

    /** For a run: the other side leaves the room with this reason (ignored when not in it). */
    public void remoteUserLeave(String userId, int reason) {
        if (!inRoom || !remoteUsers.containsKey(userId)) return;
        remoteUsers.remove(userId);
        onMain(l -> l.onUserExit(userId, reason));
    }
}
