/*
 * Response body for DataService.getExploreData: an error code, a message and a list of ExplorGroup
 * entries. Gson matches fields by exact name, so the list is filled only from the key exporList
 * and otherwise stays null.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.ExplorGroup;

import java.util.List;

public class ExplorGroupData {

    private int errCode;
    private String errMsg;
    private List<ExplorGroup> exporList;

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setExporList(List<ExplorGroup> exporList) {
        this.exporList = exporList;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public List<ExplorGroup> getExporList() {
        return exporList;
    }
}
