/*
 * Response body for DataService.getGiftNum4User: an error code, a message and a list of GiftNum
 * entries, filled by field name. The list stays null when its key is absent.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.GiftNum;

import java.util.List;

public class GiftNumList {

    private int errCode;
    private String errMsg;
    private List<GiftNum> list;

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setList(List<GiftNum> list) {
        this.list = list;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public List<GiftNum> getList() {
        return list;
    }

}
