/*
 * Holds a list of Advertise entries together with an error code and an error message. It has only
 * plain accessors, with no checks and no copying of the list.
 */
package com.ralvavio.ulala.model;

import com.ralvavio.ulala.database.Advertise;

import java.util.List;

public class AdList {
    private List<Advertise> adList;
    private int errCode;
    private String errMsg;
    public List<Advertise> getAdList() {
        return this.adList;
    }

    public int getErrCode() {
        return this.errCode;
    }

    public String getErrMsg() {
        return this.errMsg;
    }

    public void setAdList(List<Advertise> adList) {
        this.adList = adList;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
