/*
 * Holds the result of ending a live broadcast, as returned by DataService.endLive: an error code,
 * a message and two totals. The Gson used there has no naming policy, so fields are matched by
 * their exact names, and renaming one stops it being filled.
 */
package com.ralvavio.ulala.common;

public class EndLiveResponse {

    private int errCode;
    private String errMsg;
    private int tourists_total;
    private long blala_total;

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setTourists_total(int tourists_total) {
        this.tourists_total = tourists_total;
    }

    public void setBlala_total(long blala_total) {
        this.blala_total = blala_total;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public int getTourists_total() {
        return tourists_total;
    }

    public long getBlala_total() {
        return blala_total;
    }
}
