/*
 * Holds a login result: an access token, an error code and message, the isReg flag and the user's
 * UserInfo. The flag's accessors are named isReg and setReg, and every member only stores or
 * returns its value.
 */
package com.ralvavio.ulala.model;

import com.ralvavio.ulala.database.UserInfo;

public class LoginInfo {
    private String accessToken;
    private int errCode;
    private String errMsg;
    private boolean isReg;
    /**
     * Stored and returned by reference; it is null until set.
     */
    private UserInfo userInfo;

    public String getAccessToken() {
        return this.accessToken;
    }

    public int getErrCode() {
        return this.errCode;
    }

    public String getErrMsg() {
        return this.errMsg;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public boolean isReg() {
        return this.isReg;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setReg(boolean isReg) {
        this.isReg = isReg;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
