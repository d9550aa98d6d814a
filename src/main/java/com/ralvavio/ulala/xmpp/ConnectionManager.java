/*
 * Keeps one process-wide XMPP connection in a static field and uses it to enter a multi-user chat
 * room. createOrJoinRoom calls getConnection, which opens, connects and logs in only when the
 * field is null. It then looks the room up, joins it if the server returns room info, and
 * otherwise creates it and submits a configuration form. An exception while opening, joining or
 * creating calls release, which disconnects and nulls the field so the next call builds a new
 * connection. The methods that open or use the connection are synchronized on the class; isLogin
 * and release are not.
 */
package com.ralvavio.ulala.xmpp;

import android.util.Log;

import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.database.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

// Xmpp连接管理器

public class ConnectionManager {

    /**
     * Shared by every method here; null means there is no connection. Only openConnection assigns
     * it, and release clears it.
     */
    private static XMPPTCPConnection connection = null; // Xmpp连接

    // 创建或加入房间
    public synchronized static MultiUserChat createOrJoinRoom(
            UserInfo userInfo, String roomId) {
        // Stays null on every failure path, so a null result tells the caller the room was not
        // entered.
        MultiUserChat multiUserChat = null;
        try {
            // The return value is ignored because the call works by side effect on the static
            // field, which is checked next. A connection already in the field is reused as is,
            // without an isLogin check.
            getConnection(userInfo);
            if (connection == null) {
                Log.i("Ulala", "Xmpp创建房间失败，连接为空");
            } else {
                MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
                String roomJid = roomId + "@conference." + connection.getServiceName();
                RoomInfo roomInfo = null;
                // Any exception from the lookup is swallowed and roomInfo stays null, so a failed
                // lookup is handled the same as a missing room and leads to the create branch.
                try {
                    // 获取房间信息
                    roomInfo = manager.getRoomInfo(roomJid);
                } catch (Exception e) {
                }
                multiUserChat = manager.getMultiUserChat(roomJid);
                // The numeric user id, as text, is the room nickname, matching the login username
                // set in openConnection.
                String uid = String.valueOf(userInfo.getUserId());
                if (roomInfo != null) { // 房间不为空
                    // Skips joining when this MultiUserChat is already joined, so repeated calls
                    // for the same room do not join twice.
                    if (!(multiUserChat.isJoined())) {  //  不在会议中
                        multiUserChat.join(uid); // 加入房间
                    }
                } else { // 房间为空
                    // 创建并加入房间
                    multiUserChat.create(uid);
                    Form configurationForm = multiUserChat.getConfigurationForm();
                    // 获得房间设置表单
                    // 设置新房间的默认设置
                    Form answerForm = configurationForm.createAnswerForm();
                    // Every field that is not hidden and has a variable first gets its default
                    // answer, so the submitted form is complete; the explicit answers below then
                    // override particular fields.
                    List<FormField> formFields = configurationForm.getFields();

                    for (int i = 0; i < formFields.size(); i++) {
                        FormField formField = formFields.get(i);
                        if (!FormField.Type.hidden.equals(formField.getType())
                                && formField.getVariable() != null) {
                            answerForm.setDefaultAnswer(formField.getVariable());
                        }
                    }

                    // 设置聊天室的所有者
                    List<String> owners = new ArrayList<String>();
                    // The owner is the full JID of the user logged in on this connection.
                    owners.add(connection.getUser());
                    answerForm.setAnswer("muc#roomconfig_roomowners", owners);
                    // 设置聊天室是持久聊天室，即将要被保存下来
                    answerForm.setAnswer("muc#roomconfig_persistentroom", true);
                    // 房间仅对成员开放
                    answerForm.setAnswer("muc#roomconfig_membersonly", false);
                    // 允许占有者邀请其他人
                    answerForm.setAnswer("muc#roomconfig_allowinvites", false);
                    // 登录房间对话
                    answerForm.setAnswer("muc#roomconfig_enablelogging", true);
                    // 仅允许注册的昵称登录
                    answerForm.setAnswer("x-muc#roomconfig_reservednick", false);
                    // 允许使用者修改昵称
                    answerForm.setAnswer("x-muc#roomconfig_canchangenick", false);
                    // 允许用户注册房间
                    answerForm.setAnswer("x-muc#roomconfig_registration", false);
                    // 发送更新过的配置表单
                    multiUserChat.sendConfigurationForm(answerForm);
                }
            }

        } catch (Exception e) {
            Log.i("Ulala", "Xmpp创建房间失败：" + e.getMessage());
            // Drops the shared connection so that the next call reconnects from scratch.
            release();
            e.printStackTrace();
            return null;
        }
        return multiUserChat;
    }

    // 获取连接
    public synchronized static XMPPTCPConnection getConnection(UserInfo userInfo) {
        // Returns null for null userInfo without touching the field. Otherwise it opens with a
        // 5000 ms connect timeout when no connection exists, and can still return null if opening
        // failed, because openConnection's catch calls release.
        if (userInfo == null) {
            return null;
        }
        if (connection == null) {
            // 本地构建连接对象
            openConnection(userInfo, 5000);
        }
        return connection;
    }

    // 判断是否已经登录
    public static boolean isLogin() {
        // Reports logged in only when the connection exists, has a stream id, is connected, is
        // authenticated and its socket is open; an exception from any of these checks yields
        // false.
        Log.i("Ulala", "检查Xmpp是否连接");
        boolean loggedIn = false;
        try {
            if (connection != null && connection.getStreamId() != null
                    && connection.isConnected()
                    && connection.isAuthenticated()
                    && !connection.isSocketClosed())
                loggedIn = true;
        } catch (Exception e) {
        }
        return loggedIn;
    }

    // 打开连接
    private synchronized static void openConnection(UserInfo userInfo, int timeOut) {
        // Settings come from ServerConfig: host, port and service name. TLS is required and the
        // connect timeout is the given number of milliseconds.
        try {
            // 实例化连接的配置，传入主机地址和端口
            XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
            builder.setHost(ServerConfig.xmppHost);
            builder.setPort(ServerConfig.xmppPort);
            builder.setServiceName(ServerConfig.xmppUser);
            builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            builder.setDebuggerEnabled(true);
            builder.setConnectTimeout(timeOut);
            // With null userInfo nothing is built and the field keeps its previous value.
            if (userInfo != null) {
                builder.setUsernameAndPassword(String.valueOf(userInfo.getUserId()), userInfo.getPassword());
                // The field is assigned before connect, so if connect or login throws, release in
                // the catch disconnects this half-open connection and nulls it.
                connection = new XMPPTCPConnection(builder.build());
                connection.connect();
                connection.login();

                // Automatic reconnection is set up only after a successful login, and per
                // connection, so each new connection needs this step again.
                ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);
                reconnectionManager.enableAutomaticReconnection();
                reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.RANDOM_INCREASING_DELAY);
            }
        } catch (Exception e) {
            release();
            e.printStackTrace();
        }
    }

    // 释放
    public static void release() {
        Log.i("Ulala", "Xmpp连接释放");
        // The field ends up null whether or not disconnect throws.
        try {
            if (connection != null)
                connection.disconnect();
            connection = null;
        } catch (Exception e) {
            connection = null;
        }
    }

}
