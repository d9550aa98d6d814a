/*
 * Holds the result of creating a room: an error code and message, a review flag, and the created
 * RoomInfo. The flag's accessors are named isNeedReview and setNeedReview.
 */
package com.ralvavio.ulala.model;

public class CreateRoom {
    private int errCode;
    private String errMsg;
    private boolean isNeedReview;
    private RoomInfo roomInfo;

    public int getErrCode() {
        return this.errCode;
    }

    public String getErrMsg() {
        return this.errMsg;
    }

    public RoomInfo getRoomInfo() {
        return this.roomInfo;
    }

    /**
     * Returns the stored flag directly; it is false until set.
     */
    public boolean isNeedReview() {
        return this.isNeedReview;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setNeedReview(boolean isNeedReview) {
        this.isNeedReview = isNeedReview;
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }
}
