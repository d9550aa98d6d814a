/*
 * Builds a gift event from a UlalaMsg, taking the sender id, sender nickname and gift id from the
 * message, and starts the count at one. isSame tells whether two gifts come from the same sender
 * with the same gift id, which lets callers merge repeats by raising num through setNum.
 */
package com.ralvavio.ulala.model;

import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.xmpp.UlalaMsg;

/**
 * 赠礼实体
 */

public class UlalaGift {

    private long senderId;
    private String senderAvator;
    private String senderNick;
    private int giftId;
    private int num;

    /**
     * The gift id is parsed from the message text with parseIntSafe. The avatar is not taken from
     * the message and stays null until setSenderAvator is called.
     */
    public UlalaGift(UlalaMsg msg) {
        this.senderId = msg.getFromUserId(); //来自用户
        this.giftId = AppUtils.parseIntSafe(msg.getMsgContent());//礼物的id
        this.senderNick = msg.getNickName();//用户的昵称
        this.num = 1;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getNum() {
        return num;
    }

    public String getSenderAvator() {
        return senderAvator;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSenderNick() {
        return senderNick;
    }

    public boolean isSame(UlalaGift gift) {
        // Compares only gift id and sender id, so sender 7 sending gift 3 twice matches whatever
        // num or nickname each has. A null argument gives false.
        return gift != null && gift.getGiftId() == this.giftId && gift.getSenderId() == this.senderId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSenderAvator(String senderAvator) {
        this.senderAvator = senderAvator;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public void setSenderNick(String senderNick) {
        this.senderNick = senderNick;
    }

}
