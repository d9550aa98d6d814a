/*
 * Chat message payload that fills in the sender's profile from the locally stored user info when
 * it is built. It also stamps the send time and a random UUID id, then turns itself into JSON with
 * Gson. A receiver rebuilds the sender as a UserInfo from the flat level, role, nickname, avatar
 * and id fields.
 */
package com.ralvavio.ulala.xmpp;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.UUID;

// 自定义消息
public class UlalaMsg {
    public static final int MSG_TYPE_ENTER_ROOM_PERVILEGE = -1;//特权用户进入房间消息
    private String attr1;
    private String attr2;
    private String attr3;
    private int msgType;
    private String msgContent;
    private long fromUserId;
    private String nickName;
    private long msgTime;
    /**
     * Level and role stay 0 when no user info is stored or the message type is 99.
     */
    private int level = 0;
    private int role = 0;
    private String headImgUrl;
    private List<UserInfo> touristList;
    private String msgId;

    /**
     * Gson can use this no-argument constructor when it rebuilds a message from JSON, and then no
     * profile data is looked up.
     */
    public UlalaMsg() {
    }

    public UlalaMsg(int msgType, String msgContent, Context context) {
        this.msgType = msgType;
        this.msgContent = msgContent;
        UserInfo userInfo = AppUtils.getUserInfo(context);
        // 系统消息(99)不带发送者信息
        if (userInfo != null && msgType != 99) {
            this.fromUserId = userInfo.getUserId();
            this.nickName = userInfo.getNickName();
            this.level = userInfo.getLevel();
            this.role = userInfo.getRole();
        }
        // Time and id are set for every message, type 99 included, so each instance gets its own
        // msgId.
        this.msgTime = System.currentTimeMillis();
        this.msgId = UUID.randomUUID().toString();
        // This check is separate from the type-99 check above, so a system message still carries
        // the avatar URL. An empty URL leaves the field null.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getHeadImgUrl())) {
            this.headImgUrl = userInfo.getHeadImgUrl();
        }
    }

    public String getAttr1() {
        return attr1;
    }

    public String getAttr2() {
        return attr2;
    }

    public String getAttr3() {
        return attr3;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getLevel() {
        return level;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * A new UserInfo is built on each call, so changing it does not change this message. For a
     * type-99 message it gives userId 0 and a null nickname.
     */
    public UserInfo getSenderUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.setLevel(this.level);
        userInfo.setRole(this.role);
        userInfo.setNickName(this.nickName);
        userInfo.setHeadImgUrl(this.headImgUrl);
        userInfo.setUserId(this.fromUserId);
        return userInfo;
    }

    public List<UserInfo> getTouristList() {
        return touristList;
    }

    public void setAttr1(String attr1) {
        this.attr1 = attr1;
    }

    public void setAttr2(String attr2) {
        this.attr2 = attr2;
    }

    public void setAttr3(String attr3) {
        this.attr3 = attr3;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTouristList(List<UserInfo> touristList) {
        this.touristList = touristList;
    }

    /**
     * Gson skips static fields and, by default, null ones, so unset attr fields or touristList do
     * not appear in the JSON.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
