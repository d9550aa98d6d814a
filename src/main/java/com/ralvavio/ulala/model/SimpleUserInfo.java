/*
 * Carries a user's avatar, level, nickname, role and id through plain getters and setters, with no
 * logic of its own.
 */
package com.ralvavio.ulala.model;

public class SimpleUserInfo {

    private String headImgUrl;
    private int level;
    private String nickName;
    private int role;
    private long userId;

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    /**
     * Returns the level exactly as set, with no cap of 59 like the one in Rank.getLevel.
     */
    public int getLevel() {
        return level;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRole() {
        return role;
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

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

}
