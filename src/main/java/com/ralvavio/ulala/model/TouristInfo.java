/*
 * Holds a tourist's spending and gold totals, avatar, star flag, role and user id, each set and
 * read through plain accessors.
 */
package com.ralvavio.ulala.model;

public class TouristInfo {
    private int diamondUseTotal;//钻石消耗总量
    private int goldTotal;//金币总量
    private String headImgUrl;
    /**
     * Unlike the matching flag in RoomInfo, this one is not deprecated and is read through isStar.
     */
    private boolean isStar;
    private int role;
    private long userId;

    public int getDiamondUseTotal() {
        return diamondUseTotal;
    }

    public int getGoldTotal() {
        return goldTotal;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getRole() {
        return role;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isStar() {
        return isStar;
    }

    public void setDiamondUseTotal(int diamondUseTotal) {
        this.diamondUseTotal = diamondUseTotal;
    }

    public void setGoldTotal(int goldTotal) {
        this.goldTotal = goldTotal;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setStar(boolean isStar) {
        this.isStar = isStar;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

}
