/*
 * Carries one parsed push message from MyGcmListenerService.onMessageReceived to handleNotice and
 * showNotification. Those methods branch on noticeType values 0, 1 and 3, read roomInfo for type
 * 0, and forward boxInfo only for type 3.
 */
package com.ralvavio.ulala.model;

public class GcmModel {
    /**
     * The field name is capitalized, but getMessage and setMessage are its only accessors.
     */
    private String  Message;
    private int noticeType;
    private RoomInfo roomInfo;
    private String boxInfo;


    public String getBoxInfo() {
        return boxInfo;
    }

    public String getMessage() {
        return this.Message;
    }

    public int getNoticeType() {
        return this.noticeType;
    }

    public RoomInfo getRoomInfo() {
        return this.roomInfo;
    }

    public void setBoxInfo(String boxInfo) {
        this.boxInfo = boxInfo;
    }

    public void setMessage(String message) {
        this.Message = message;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }
}
