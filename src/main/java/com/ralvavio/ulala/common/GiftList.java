/*
 * Response body used by DataService's getCustomGift, getReceivedGiftList and getSendGiftList. It
 * has two separate Gift lists, giftList and list. Gson fills whichever key a response carries and
 * leaves the other null, so reading the wrong one returns null.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.database.Gift;

import java.util.List;

public class GiftList {

    private int errCode;
    private String errMsg;
    private List<Gift> giftList;
    private List<Gift> list;

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setGiftList(List<Gift> giftList) {
        this.giftList = giftList;
    }

    public void setList(List<Gift> list) {
        this.list = list;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public List<Gift> getGiftList() {
        return giftList;
    }

    public List<Gift> getList() {
        return list;
    }

}
