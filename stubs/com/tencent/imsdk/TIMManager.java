// Stand-in for the Tencent IM SDK's TIMManager: an in-process IM client with no server. It keeps
// the login user, the conversations and the message listeners; results and deliveries come on the
// main thread. A run plays the server and the other side with receive, failNextSend, forceOffline
// and expireUserSig. Errors it raises itself: 6013 not initialised, 6014 not logged in, 6017 empty
// user id or signature.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig = new TIMUserConfig();
    private volatile String loginUser;
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> conversations = new ConcurrentHashMap<>();
    private Integer failCode;
    private String failDesc;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Starts afresh (as an app start does): no login, conversations or listeners. False for app id 0. */
    public synchronized boolean init(Context context, TIMSdkConfig config) {
        loginUser = null;
        listeners.clear();
        conversations.clear();
        failCode = null;
        userConfig = new TIMUserConfig();
        sdkConfig = config.getSdkAppId() != 0 ? config : null;
        return sdkConfig != null;
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(TIMUserConfig userConfig) {
        this.userConfig = userConfig;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        if (sdkConfig == null) {
            onMain(() -> callBack.onError(6013, "sdk not initialized"));
        } else if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            onMain(() -> callBack.onError(6017, "empty identifier or userSig"));
        } else {
            loginUser = identifier;
            onMain(callBack::onSuccess);
        }
    }

    public void logout(TIMCallBack callBack) {
        loginUser = null;
        onMain(callBack::onSuccess);
    }

    /** Null when no user is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return conversations.computeIfAbsent(type + "/" + peer, k -> new TIMConversation(type, peer));
    }

    synchronized void send(TIMConversation conversation, TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        if (failCode != null) {
            int code = failCode;
            String desc = failDesc;
            failCode = null;
            onMain(() -> callBack.onError(code, desc));
        } else if (loginUser == null) {
            onMain(() -> callBack.onError(6014, "not logged in"));
        } else {
            msg.sender = loginUser;
            msg.self = true;
            msg.read = true;
            msg.conversation = conversation;
            conversation.messages.add(msg);
            onMain(() -> callBack.onSuccess(msg));
        }
    }

    /** For a run: the next sendMessage fails with this code and description. */
    public synchronized void failNextSend(int code, String desc) {
        failCode = code;
        failDesc = desc;
    }

    /**
     * For a run: the other side sends a message of these elements to the logged-in user in the
     * conversation (type, peer); it is stamped now, kept in the conversation and handed to the
     * message listeners on the main thread. Throws when no user is logged in.
     */
    public TIMMessage receive(TIMConversationType type, String peer, String sender, TIMElem... elems) {
        String user = loginUser;
        if (user == null) throw new IllegalStateException("not logged in");
        TIMMessage msg = new TIMMessage();
        for (TIMElem e : elems) msg.addElement(e);
        msg.sender = sender;
        msg.self = sender.equals(user);
        msg.conversation = getConversation(type, peer);
        msg.conversation.messages.add(msg);
        onMain(() -> {
            List<TIMMessage> msgs = new ArrayList<>();
            msgs.add(msg);
            for (TIMMessageListener l : listeners) {
                if (l.onNewMessages(msgs)) break;
            }
        });
        return msg;
    }

    /** For a run: the server logs this user out because it logged in elsewhere. */
    public void forceOffline() {
        loginUser = null;
        TIMUserStatusListener l = userConfig.getUserStatusListener();
        if (l != null) onMain(l::onForceOffline);
    }

    /** For a run: the user's signature expires, which ends the session. */
    public void expireUserSig() {
        loginUser = null;
        TIMUserStatusListener l = userConfig.getUserStatusListener();
        if (l != null) onMain(l::onUserSigExpired);
    }
}
