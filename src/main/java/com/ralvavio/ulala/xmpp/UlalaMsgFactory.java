/*
 * Builds outgoing UlalaMsg objects whose type codes match the dispatch in GroupChatListener: 0
 * text, 1 bubble, 2 gift, 3 follow, 4 share, 85 leave, 86 join. Each passes the application
 * context from UApp to the UlalaMsg constructor. The danmaku and gift variants also set attr1, as
 * a marker or as a count.
 */
package com.ralvavio.ulala.xmpp;

import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class UlalaMsgFactory {
    /**
     * 创建普通文本消息
     */
    public static UlalaMsg createTextMsg(String content){
        // Text is padded with a space on each side, e.g. "hi" becomes " hi "; danmaku content is
        // not padded.
        return new UlalaMsg(0, " " + content + " ", UApp.getContext());
    }

    /**
     * 创建弹幕消息
     */
    public static UlalaMsg createDanmakuMsg(String content){
        UlalaMsg msg = new UlalaMsg(0, content, UApp.getContext());
        // Same type 0 as plain text, so receivers dispatch it as text; attr1 "1" is the only
        // difference.
        msg.setAttr1("1");
        return msg;
    }

    /**
     * 创建气泡消息
     */
    public static UlalaMsg createBubbleMsg(String content){
        return new UlalaMsg(1, content, UApp.getContext());
    }


    /**
     * 创建分享消息
     */
    public static UlalaMsg createShareMsg(){
        return new UlalaMsg(4, "", UApp.getContext());
    }

    /**
     * 创建关注消息
     */
    public static UlalaMsg createFollowMsg(){
        return new UlalaMsg(3, "", UApp.getContext());
    }

    /**
     * leaveRoom 消息
     */
    public static UlalaMsg createLeaveRoomMsg(){
          UlalaMsg ulalaMsg = null;
        List<UserInfo> leaveList = new ArrayList<UserInfo>();
        // The tourist list holds only the current user, taken from AppUtils; receivers pass the
        // list to onRoomMemberLeave.
        UserInfo leaver = AppUtils.getUserInfo(UApp.getContext());
        leaveList.add(leaver);
        ulalaMsg = new UlalaMsg(85,"",UApp.getContext());
        ulalaMsg.setTouristList(leaveList);
        return ulalaMsg;
    }

    /**
     * joinRoom 消息
     */
    public static UlalaMsg createJoinRoomMsg(){
        UlalaMsg ulalaMsg = null;
        List<UserInfo> joinList = new ArrayList<UserInfo>();
        // As in the leave message, the list holds only the current user; receivers pass it to
        // onRoomMemberAdd.
        UserInfo joiner = AppUtils.getUserInfo(UApp.getContext());
        joinList.add(joiner);
        ulalaMsg = new UlalaMsg(86,"",UApp.getContext());
        ulalaMsg.setTouristList(joinList);
        return ulalaMsg;
    }

    /**
     * 创建礼物
     */
    public static UlalaMsg createGiftMsg(int giftId, int count){
        UlalaMsg ulalaMsg = null;
        // The gift id travels as content and the count as attr1, e.g. gift 12 times 3 gives
        // content "12" and attr1 "3".
        ulalaMsg = new UlalaMsg(2,"" + giftId , UApp.getContext());
        ulalaMsg.setAttr1(""  + count);
        return ulalaMsg;
    }

}
