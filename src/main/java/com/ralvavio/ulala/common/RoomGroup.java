/*
 * Groups one user's profile values with a list of RoomInfo entries; every field is read and
 * written through a plain getter and setter with no checks or defaults, so an unset object field
 * stays null and an unset number stays 0.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.RoomInfo;

import java.util.List;

public class RoomGroup {
    private String headImgUrl;

    private int level;

    private String location;

    private String nickName;

    private int role;

    /**
     * The setter stores the caller's list itself and the getter returns that same list, so changes
     * made through either reference show up in the other.
     */
    private List<RoomInfo> roomList;
    private String signature;
    private long userId;

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getLevel() {
        return level;
    }

    public String getLocation() {
        return location;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRole() {
        return role;
    }

    public List<RoomInfo> getRoomList() {
        return roomList;
    }

    public String getSignature() {
        return signature;
    }

    public long getUserId() {
        return userId;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setRoomList(List<RoomInfo> roomList) {
        this.roomList = roomList;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
