/*
 * Runs ConnectionManager.createOrJoinRoom on a new background thread and reports the result on the
 * main thread through a weakly held callback. Each JoinIm call creates and starts one thread. That
 * thread stores the MultiUserChat in a field, which the main-thread handler reads when it delivers
 * success.
 */
package com.ralvavio.ulala.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.ralvavio.ulala.database.UserInfo;

import java.lang.ref.WeakReference;

import org.jivesoftware.smackx.muc.MultiUserChat;

// IM帮助类
public class ImHelper extends Thread {

    private UserInfo user;
    private MultiUserChat multiUserChat = null;
    private static final int SUCCESS = 0;
    private static final int FAIL = 1;
    private final WeakReference<JoinRoomCallback> callbackRef;
    private String rid;

    /**
     * Bound to the main Looper, so callbacks run on the UI thread whatever thread called JoinIm.
     * If the callback has been collected, the result is dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            JoinRoomCallback callback = callbackRef.get();
            if (callback != null) {
                if (msg.what == SUCCESS) {
                    callback.onJoinImRoomSuccess(multiUserChat);
                } else if (msg.what == FAIL) {
                    callback.onJoinImRoomFailed();
                }
            }
        }
    };

    private ImHelper(String rid, JoinRoomCallback callback, UserInfo userInfo) {
        this.user = userInfo;
        this.rid = rid;
        callbackRef = new WeakReference<JoinRoomCallback>(callback);
    }

    // 进入即时聊天房间
    public static void JoinIm(String rid, UserInfo userInfo, JoinRoomCallback callback) {
        new ImHelper(rid, callback, userInfo).start();
    }

    @Override
    public void run() {
        // Blocks on network work. It returns null on any failure, and null is reported as FAIL.
        multiUserChat = ConnectionManager.createOrJoinRoom(
                user, rid);
        if (multiUserChat != null) {
            // multiUserChat is written before the message is sent, so the handler sees the value
            // it reports.
            handler.sendEmptyMessage(SUCCESS);
        } else {
            handler.sendEmptyMessage(FAIL);
        }
        // Thread.run does nothing here, since no Runnable was given to the Thread.
        super.run();
    }

    public static interface JoinRoomCallback {
        void onJoinImRoomSuccess(MultiUserChat userChat);

        void onJoinImRoomFailed();
    }
}
