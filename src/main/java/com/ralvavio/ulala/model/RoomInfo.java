/*
 * Describes one room as a Serializable bean: its owner's profile, cover, title, counts, location
 * and timestamps, plus the pull, push and replay addresses and a status code. Every field is set
 * and read through plain accessors. Status and pushSdk start with non-zero defaults, and toString
 * prints a labelled subset of the fields.
 */
package com.ralvavio.ulala.model;

import java.io.Serializable;

public class RoomInfo implements Serializable {

    /**
     * The four status codes that the status field can be compared against, for living, replay,
     * private and deleted rooms.
     */
    public static final int STATUS_LIVING = 1;
    public static final int STATUS_REPLAY = 0;
    public static final int STATUS_PRIVATE = 11;
    public static final int STATUS_DELETE = 21;
    /**
     * Fixed version id, so serialized instances still load while this value stays unchanged.
     * Changing it makes previously serialized rooms unreadable.
     */
    private static final long serialVersionUID = -1672970955045193907L;

    private int auctionNum;
    private int barrageId;
    private int barrageValue;
    private String coverUrl;
    private long createdAt;

    /**
     * Kept as text and not as a number, so callers get back whatever form it was set in.
     */
    private String distance;

    private String gamePlayUrl;
    private String headImgUrl;
    private int isKick;
    /**
     * Kept only for isStar and setStar, which are also deprecated; toString still prints it.
     */
    @Deprecated
    private boolean isStar;
    private String lang;
    private int level;
    private String location;
    private String nickName;
    private String pull;
    private String push;
    private String replay;
    private String rid;
    private int role;
    private int sex;
    /**
     * Starts at -1, which matches none of the STATUS constants, so a room that was never given a
     * status is neither living, replay, private nor deleted.
     */
    private int status = -1;
    private String title;
    private int tourists_total;
    private long uid;
    private long updateAt;
    private int userTotal;
    /**
     * Defaults to 20 until setPushSdk is called. It is not part of toString.
     */
    private int pushSdk = 20;

    public int getAuctionNum() {
        return auctionNum;
    }

    public int getBarrageId() {
        return barrageId;
    }

    public int getBarrageValue() {
        return barrageValue;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getDistance() {
        return distance;
    }

    public String getGamePlayUrl() {
        return gamePlayUrl;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getIsKick() {
        return isKick;
    }

    public String getLang() {
        return lang;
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

    public String getPull() {
        return pull;
    }

    public String getPush() {
        return push;
    }

    public int getPushSdk() {
        return pushSdk;
    }

    public String getReplay() {
        return replay;
    }

    public String getRid() {
        return rid;
    }

    public int getRole() {
        return role;
    }

    public int getSex() {
        return sex;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getTourists_total() {
        return tourists_total;
    }

    public long getUid() {
        return uid;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public int getUserTotal() {
        return userTotal;
    }

    @Deprecated
    public boolean isStar() {
        return isStar;
    }

    public void setAuctionNum(int auctionNum) {
        this.auctionNum = auctionNum;
    }

    public void setBarrageId(int barrageId) {
        this.barrageId = barrageId;
    }

    public void setBarrageValue(int barrageValue) {
        this.barrageValue = barrageValue;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setGamePlayUrl(String gamePlayUrl) {
        this.gamePlayUrl = gamePlayUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setIsKick(int isKick) {
        this.isKick = isKick;
    }

    public void setLang(String lang) {
        this.lang = lang;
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

    public void setPull(String pull) {
        this.pull = pull;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public void setPushSdk(int pushSdk) {
        this.pushSdk = pushSdk;
    }

    public void setReplay(String replay) {
        this.replay = replay;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Deprecated
    public void setStar(boolean isStar) {
        this.isStar = isStar;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTourists_total(int tourists_total) {
        this.tourists_total = tourists_total;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    /**
     * The parameter name differs from the field, but it simply assigns userTotal.
     */
    public void setUserTotal(int user_total) {
        this.userTotal = user_total;
    }

    /**
     * Prints a fixed, labelled subset of fields in one line. Auction, barrage, cover, distance,
     * push, role, level, lang-independent ids such as barrageId, and pushSdk are left out, so it
     * cannot be used to rebuild the object.
     */
    @Override
    public String toString() {
        return " [status] :" + status +
                " [lang] :" + lang +
                " [location] :" + location +
                " [tourists_total] :" + tourists_total +
                " [headImgUrl] :" + headImgUrl +
                " [uid] :" + uid +
                " [userTotal] :" + userTotal +
                " [rid] :" + rid +
                " [pull] :" + pull +
                " [createdAt] :" + createdAt +
                " [updateAt] :" + updateAt +
                " [title] :" + title +
                " [sex] :" + sex +
                " [nickName] :" + nickName +
                " [replay] :" +
                replay +
                " [isKick] :" +
                isKick +
                " [isStar] :" +
                isStar;
    }

}
