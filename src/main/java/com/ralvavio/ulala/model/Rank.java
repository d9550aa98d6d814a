/*
 * Holds one user's entry in a ranking, with the user's total, avatar, level, nickname, role, sex
 * and id filled in through setters. The getters read back the stored values, except getLevel,
 * which caps the level. getUserInfo copies the profile fields into a new UserInfo.
 */
package com.ralvavio.ulala.model;

import com.ralvavio.ulala.database.UserInfo;

public class Rank {

    private long blala_total;
    private String headImgUrl;
    private int level;
    private String nickName;
    private int role;
    private int sex;
    private long userId;

    public long getBlala_total() {
        return blala_total;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getLevel() {
        // Levels above 59 are reported as 59, so a stored 75 reads back as 59, while 12 reads back
        // as 12.
        if (level <= 59) {
            return level;
        }
        return 59;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRole() {
        return role;
    }

    public int getSex() {
        return sex;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Copies the stored level, not the capped one from getLevel, so a level of 75 stays 75 here.
     * blala_total is not carried over, and each call builds a fresh UserInfo.
     */
    public UserInfo getUserInfo() {
        UserInfo u = new UserInfo();
        u.setHeadImgUrl(headImgUrl);
        u.setLevel(level);
        u.setRole(role);
        u.setUserId(userId);
        u.setSex(sex);
        u.setNickName(nickName);
        return u;
    }

    public void setBlala_total(long blala_total) {
        this.blala_total = blala_total;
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

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

}
