/*
 * Reports room members joining and leaving from XMPP presence stanzas. processPresence forwards
 * each presence to a handler bound to the constructing thread. The handler takes the user id as
 * the text after the last slash of the sender, then calls onUserJoin for available and onUserLeave
 * for unavailable; it ignores other presence types.
 */
package com.ralvavio.ulala.xmpp;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smack.packet.Presence;

public class UlalaPresenceListener implements PresenceListener {

    private static final int MEMBER_CHANGE = 0;
    /**
     * Created in the constructor, so it uses the Looper of the constructing thread.
     */
    private Handler mHandler;

    public UlalaPresenceListener(OnRoomMemberChangeListener listener){
        mHandler = new PresenceHandler(listener);
    }

    @Override
    public void processPresence(Presence presence) {
        Message msg = mHandler.obtainMessage();
        msg.what = MEMBER_CHANGE;
        msg.obj = presence;
        msg.sendToTarget();

    }

    /**
     * A static nested class with a weak reference, so queued messages do not keep the listener
     * alive.
     */
    private static class PresenceHandler extends Handler{
        private final WeakReference<OnRoomMemberChangeListener> refListener;
        public PresenceHandler(OnRoomMemberChangeListener listener){
            refListener = new WeakReference<OnRoomMemberChangeListener>(listener);
        }
        private String getUserId(String from){
            return from.substring(from.lastIndexOf("/") + 1);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MEMBER_CHANGE){
                OnRoomMemberChangeListener listener = refListener.get();
                if (listener == null) {
                    return;
                }
                Presence presence = (Presence) msg.obj;
                Presence.Type type = presence.getType();
                String userId = getUserId(presence.getFrom());
                if (type.equals(Presence.Type.available)){
                    listener.onUserJoin(userId);
                }else if (type.equals(Presence.Type.unavailable)){
                    listener.onUserLeave(userId);
                }
            }
            super.handleMessage(msg);
        }
    }

    public interface OnRoomMemberChangeListener{
        void onUserJoin(String userId);
        void onUserLeave(String userId);
    }
}
