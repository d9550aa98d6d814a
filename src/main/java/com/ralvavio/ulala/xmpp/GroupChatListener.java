/*
 * Turns chat-room messages into typed callbacks on the thread that constructed the listener.
 * processMessage runs on the connection's thread: it turns &quot; entities in the body back into
 * quotes, parses the JSON into a UlalaMsg with Gson, and posts it to a handler. The handler drops
 * the user's own messages, except type 91, and calls one listener method per msgType code. The
 * listener is held weakly, so messages that arrive after it has been collected are dropped.
 */
package com.ralvavio.ulala.xmpp;

import android.os.Handler;
import android.util.Log;

import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.List;

import org.jivesoftware.smack.MessageListener;

/**
 * 聊天室消息监听器
 *
 */
public class GroupChatListener implements MessageListener {

    /**
     * The only message code; handleMessage ignores any other what value.
     */
    private static final int RECEIVE = 0;
    /**
     * This object does not keep the listener alive; once it is collected, incoming messages are
     * dropped silently.
     */
    private final WeakReference<OnMessageReceiveListener> listenerRef;

    /**
     * Must run on a thread with a Looper, because the handler field initializer binds to the
     * constructing thread.
     */
    public GroupChatListener(OnMessageReceiveListener msgReceiveListener) {
        listenerRef = new WeakReference<>(msgReceiveListener);
    }


    @Override
    public void processMessage(final org.jivesoftware.smack.packet.Message message) {
        if (message != null) {
            Gson gson = new Gson();
            try {
                // For example {&quot;msgType&quot;:0} becomes {"msgType":0} before parsing. A null
                // body or malformed JSON throws here and is only logged.
                UlalaMsg ulalaMsg = gson.fromJson(message.getBody().replace("&quot;", "\""), UlalaMsg.class);
                // Posting instead of calling directly makes the callbacks run on the handler's
                // thread rather than the connection's thread.
                android.os.Message msg = handler.obtainMessage();
                msg.what = RECEIVE;
                msg.obj = ulalaMsg;
                msg.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("GroupChatListener","消息解析失败");
            }
        }
    }

    /**
     * Handler(Callback) with no Looper argument uses the Looper of the thread that creates this
     * object.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            OnMessageReceiveListener listener = listenerRef.get();
            if (listener != null) {
                try {
                    if (msg.what == RECEIVE) {
                        UlalaMsg ulalaMsg = (UlalaMsg) msg.obj;
                        // One's own messages come back from the room and are dropped; the end of an
                        // auction (91) names its winner as sender, and the winner must get it.
                        if(ulalaMsg.getFromUserId() == AppUtils.getUid(UApp.getContext()) && ulalaMsg.getMsgType() != 91) return  false;
                        // Each listed code calls exactly one callback, and codes without a case
                        // are ignored. Codes 85 and 86 pass only the tourist list; 87 also passes
                        // a member count parsed from msgContent; 83 passes nothing.
                        // onTouristChangeListener is not called from this switch.
                        switch (ulalaMsg.getMsgType()) {
                            case 0:
                                listener.onTextMessageReceived(ulalaMsg);
                                break;
                            case 1:
                                listener.onColorMessageReceived(ulalaMsg);
                                break;
                            case 2:
                                listener.onGiftMessageReceived(ulalaMsg);
                                break;
                            case 3:
                                listener.onFollowMessageReceived(ulalaMsg);
                                break;
                            case 4:
                                listener.onShareMessageReceived(ulalaMsg);
                                break;
                            case 5:
                                listener.onRedPacketReceived(ulalaMsg);
                                break;
                            case 6:
                                listener.onRedPacketProgress(ulalaMsg);
                                break;
                            case 99:
                                listener.onSystemMessageReceived(ulalaMsg);
                                break;
                            case 98:
                                listener.onKickMessageReceived(ulalaMsg);
                                break;
                            case 97:
                                listener.onGagMessageReceived(ulalaMsg);
                                break;
                            case 96:
                                listener.onUnGagMessageReceived(ulalaMsg);
                                break;
                            case 94:
                                listener.onUnKickMessageReceived(ulalaMsg);
                                break;
                            case 95:
                                listener.onEndLiveMessageReceived(ulalaMsg);
                                break;
                            case 88: //观看人数同步
                                listener.onAuctionWatchNumReceiver(ulalaMsg);
                                break;
                            case 89:
                                listener.onAuctionStartMsgReceiver(ulalaMsg);
                                break;
                            case 90:
                                listener.onAuctionHightPriceMsgReceiver(ulalaMsg);
                                break;
                            case 91:
                                listener.onAuctionEndMsgReceiver(ulalaMsg);
                                break;
                            case 83:
                                listener.onBannedMsgReceived();
                                break;
                            case 85:
                                listener.onRoomMemberLeave(ulalaMsg.getTouristList());
                                break;
                            case 86:
                                listener.onRoomMemberAdd(ulalaMsg.getTouristList());
                                break;
                            case 87:
                                listener.onRoomMemberAdjust(AppUtils.parseIntSafe(ulalaMsg.getMsgContent()),ulalaMsg.getTouristList());
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    /**
     * Implementers are called on the handler's thread; OnMessageReceiveListenerAdapter supplies
     * defaults for most methods.
     */
    public interface OnMessageReceiveListener {
        void onTextMessageReceived(UlalaMsg ulalaMsg);

        void onGiftMessageReceived(UlalaMsg ulalaMsg);

        void onKickMessageReceived(UlalaMsg ulalaMsg);

        void onUnKickMessageReceived(UlalaMsg ulalaMsg);

        void onGagMessageReceived(UlalaMsg ulalaMsg);

        void onUnGagMessageReceived(UlalaMsg ulalaMsg);

        void onSystemMessageReceived(UlalaMsg ulalaMsg);

        void onColorMessageReceived(UlalaMsg ulalaMsg);

        void onEndLiveMessageReceived(UlalaMsg ulalaMsg);

        void onFollowMessageReceived(UlalaMsg ulalaMsg);

        void onShareMessageReceived(UlalaMsg ulalaMsg);

        void onRedPacketReceived(UlalaMsg ulalaMsg);

        void onRedPacketProgress(UlalaMsg ulalaMsg);


        void onTouristChangeListener(UlalaMsg ulalaMsg); //游客改变
        //竞拍房消息回调
        void onAuctionWatchNumReceiver(UlalaMsg ulalaMsg);

        void onAuctionStartMsgReceiver(UlalaMsg ulalaMsg);

        void onAuctionHightPriceMsgReceiver(UlalaMsg ulalaMsg);

        void onAuctionEndMsgReceiver(UlalaMsg ulalaMsg);

        void onBannedMsgReceived();

        void onRoomMemberLeave(List<UserInfo> userInfoList);

        void onRoomMemberAdd(List<UserInfo> userInfoList);

        void onRoomMemberAdjust(int userNumbers, List<UserInfo> userInfoList);

    }
}
