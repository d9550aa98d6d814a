/*
 * Extends UserInfo with a topThree list and private copies of several base fields, overriding
 * their getters and setters so calls on an instance use the copies. getIsStar and setIsStar are
 * not overridden, so they still use the base isStar field, which is separate from the one isStar
 * and setStar use here. UserInfoDao binds through getDiamondUseTotal, getGiftTotal and
 * getUnfilledTotal, so saving an instance writes these copies.
 */
package com.ralvavio.ulala.database;

import com.ralvavio.ulala.model.SimpleUserInfo;

import java.util.List;

public class UserInfoExtend extends UserInfo {

    private long diamondUseTotal;//用户消费的钻石数
    private int giftTotal;//礼物总数
    private List<SimpleUserInfo> guardian;
    /**
     * Belongs only to this subclass, has no column, and stays null until setTopThree is called.
     */
    private List<SimpleUserInfo> topThree;
    private boolean isBlack;//是否在黑名单
    private boolean isStar;//是否是明星
    private int unfilledTotal;//未填写信息数
    @Override
    public long getDiamondUseTotal() {
        return diamondUseTotal;
    }

    @Override
    public int getGiftTotal() {
        return giftTotal;
    }

    @Override
    public List<SimpleUserInfo> getGuardian() {
        return guardian;
    }

    public List<SimpleUserInfo> getTopThree() {
        return topThree;
    }

    @Override
    public int getUnfilledTotal() {
        return unfilledTotal;
    }

    @Override
    public boolean isBlack() {
        return isBlack;
    }

    @Override
    public boolean isStar() {
        return isStar;
    }

    @Override
    public void setBlack(boolean isBlack) {
        this.isBlack = isBlack;
    }

    @Override
    public void setDiamondUseTotal(long diamondUseTotal) {
        this.diamondUseTotal = diamondUseTotal;
    }

    @Override
    public void setGiftTotal(int giftTotal) {
        this.giftTotal = giftTotal;
    }

    @Override
    public void setGuardian(List<SimpleUserInfo> guardian) {
        this.guardian = guardian;
    }

    @Override
    public void setStar(boolean isStar) {
        this.isStar = isStar;
    }

    public void setTopThree(List<SimpleUserInfo> topThree) {
        this.topThree = topThree;
    }

    @Override
    public void setUnfilledTotal(int unfilledTotal) {
        this.unfilledTotal = unfilledTotal;
    }
}
