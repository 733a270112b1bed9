// Stand-in for the Tencent IM SDK's TIMManager: an in-process IM client with no server. It keeps
// the login user, the conversations and the message listeners; results and deliveries come on the
// main thread. A run plays the server and the other side with receive, failNextSend, forceOffline
// and expireUserSig.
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

    private TIMUserConfig userConfig;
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

    /** Starts afresh (as an app start does): no login, conversations or listeners. */
    public synchronized void init(Context context, TIMSdkConfig config) {
        loginUser = null;
        listeners.clear();
        conversations.clear();
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(TIMUserConfig userConfig) {
        this.userConfig = userConfig;
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        loginUser = identifier;
        onMain(callBack::onSuccess);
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
        } else {
            msg.sender = loginUser;
            msg.self = true;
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
     * message listeners on the main thread.
     */
    public TIMMessage receive(TIMConversationType type, String peer, String sender, TIMElem... elems) {
        TIMMessage msg = new TIMMessage();
        for (TIMElem e : elems) msg.addElement(e);
        msg.sender = sender;
        msg.self = sender.equals(loginUser);
        msg.conversation = getConversation(type, peer);
        msg.conversation.messages.add(msg);
        onMain(() -> {
            List<TIMMessage> msgs = new ArrayList<>();
            msgs.add(msg);
            for (TIMMessageListener l : listeners) l.onNewMessages(msgs);
        });
        return msg;
    }

    /** For a run: the server logs this user out because it logged in elsewhere. */
    public void forceOffline() {
        loginUser = null;
        onMain(userConfig.getUserStatusListener()::onForceOffline);
    }

    /** For a run: the user's signature expires, which ends the session. */
    public void expireUserSig() {
        loginUser = null;
        onMain(userConfig.getUserStatusListener()::onUserSigExpired);
    }
}
