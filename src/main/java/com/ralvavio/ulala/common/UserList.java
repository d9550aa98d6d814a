/*
 * Mutable result holder pairing an error code and message with a list of UserInfo records; the
 * setters store values as given, and nothing links the error fields to the list.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.database.UserInfo;

import java.util.List;

public class UserList {

    private int errCode;

    private String errMsg;

    /**
     * The list reference is stored and returned as is, so callers share it.
     */
    private List<UserInfo> userInfo;

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public List<UserInfo> getUserInfo() {
        return userInfo;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setUserInfo(List<UserInfo> userInfo) {
        this.userInfo = userInfo;
    }

}
