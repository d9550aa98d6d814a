/*
 * Reply type of RestApiService.setRoomStatus: an error code and message plus a RoomInfo list, held
 * in plain fields with getters and setters and no logic.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.RoomInfo;

import java.util.List;

public class RoomStatus {
    private int errCode;
    private String errMsg;
    private List<RoomInfo> roomInfo;

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public List<RoomInfo> getRoomInfo() {
        return roomInfo;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setRoomInfo(List<RoomInfo> roomInfo) {
        this.roomInfo = roomInfo;
    }
}
