/*
 * Holds one user's profile, wallet counts and account flags as a plain bean whose fields are read
 * and written through getters and setters. UserInfoDao persists the fields that the full
 * constructor takes: it rebuilds an instance from a row with that constructor and binds one for
 * writing through the getters. The fields guardian, isBlack, roomPermission, systemMessage,
 * roomAdminLevel and isFollower are not among them, so they live only in memory. Equality depends
 * only on userId, and getLevel caps the level it reports at 59.
 */
package com.ralvavio.ulala.database;

import com.ralvavio.ulala.model.SimpleUserInfo;

import java.util.List;

public class UserInfo {
    /**
     * Primary key of the USER_INFO table and the only field that equals compares.
     */
    private long userId;//用户id
    private long diamondTotal;//钻石数
    private long diamondUseTotal;//用户消费的钻石数
    private String nickName;//昵称
    private String headImgUrl;//头像url
    private String workStr;//职业
    private String addressStr;//地址
    private int sex;//性别
    private int age;//年龄
    private int marry;//婚恋状态
    private int level;//等级
    private String birthday;//生日
    private String signature;//个性签名
    private int infoComplete;//资料完整度
    private int type;//用户类型
    /**
     * Still written to and read from the IS_STAR column. It can be reached through both
     * getIsStar/isStar and setIsStar/setStar.
     */
    @Deprecated
    private boolean isStar;//是否是明星
    private int countryCode; //手机区域码
    private boolean isPhoneBind;//手机是否已绑定
    private boolean isFacebookBind;//facebook是否已绑定
    private String password;//密码
    /**
     * Exposed under two spellings, getBNo/setBNo and getbNo/setbNo, which read and write this one
     * field.
     */
    private long bNo;
    private String phone;//手机
    private int liveTotal;
    private long goldTotal;// 金币数
    private int followerTotal;//关注数
    private int befollowerTotal;//被关注数
    private int giftTotal;//礼物总数
    private boolean isNeedReview;// 是否需要审核
    private int reviewStatus;// 审核状态
    private List<SimpleUserInfo> guardian;
    private boolean isBlack;//是否在黑名单
    private int roomPermission;//房管权限
    private int systemMessage;
    private int unfilledTotal;//未填写信息数
    private int roomAdminLevel;//管理员等级
    private int role;//角色
    private boolean isFollower;//是否被关注
    /**
     * Leaves every field at its Java default of 0, false or null. UserInfoExtend's implicit
     * constructor goes through this one.
     */
    public UserInfo() {
    }

    /**
     * Sets only userId and leaves the rest at their defaults, which is enough for equals because
     * it compares userId alone.
     */
    public UserInfo(long userId) {
        this.userId = userId;
    }

    /**
     * Takes every column-backed field in the same order as the USER_INFO columns, which is how
     * UserInfoDao.readEntity builds an instance from a row. The in-memory-only fields keep their
     * defaults. Swapping two neighbouring arguments of the same type, such as sex and age, still
     * compiles, so the order must be kept by hand.
     */
    public UserInfo(long userId, long diamondTotal, long diamondUseTotal, String nickName, String headImgUrl,
                    String workStr, String addressStr, int sex, int age, int marry, int level, String birthday,
                    String signature, int infoComplete, int type, boolean isStar, int countryCode,
                    boolean isPhoneBind, boolean isFacebookBind, String password, long bNo, String phone,
                    int liveTotal, long goldTotal, int followerTotal, int befollowerTotal, int giftTotal,
                    boolean isNeedReview, int reviewStatus, int unfilledTotal,int role) {
        this.userId = userId;
        this.diamondTotal = diamondTotal;
        this.diamondUseTotal = diamondUseTotal;
        this.nickName = nickName;
        this.headImgUrl = headImgUrl;
        this.workStr = workStr;
        this.addressStr = addressStr;
        this.sex = sex;
        this.age = age;
        this.marry = marry;
        this.level = level;
        this.birthday = birthday;
        this.signature = signature;
        this.infoComplete = infoComplete;
        this.type = type;
        this.isStar = isStar;
        this.countryCode = countryCode;
        this.isPhoneBind = isPhoneBind;
        this.isFacebookBind = isFacebookBind;
        this.password = password;
        this.bNo = bNo;
        this.phone = phone;
        this.liveTotal = liveTotal;
        this.goldTotal = goldTotal;
        this.followerTotal = followerTotal;
        this.befollowerTotal = befollowerTotal;
        this.giftTotal = giftTotal;
        this.isNeedReview = isNeedReview;
        this.reviewStatus = reviewStatus;
        this.unfilledTotal = unfilledTotal;
        this.role = role;
    }

    /**
     * Two instances are equal when their userId matches, whatever their other fields hold. For
     * example, two objects with userId 42 and different nicknames give true. Because the test is
     * instanceof, a UserInfoExtend and a UserInfo with the same id also compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof UserInfo && ((UserInfo) o).getUserId() == this.userId) {
            return true;
        }

        return false;
    }

    public String getAddressStr() {
        return addressStr;
    }

    public int getAge() {
        return age;
    }

    public long getBNo() {
        return bNo;
    }

    public int getBefollowerTotal() {
        return befollowerTotal;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public long getDiamondTotal() {
        return diamondTotal;
    }

    public long getDiamondUseTotal() {
        return diamondUseTotal;
    }

    public int getFollowerTotal() {
        return followerTotal;
    }

    public int getGiftTotal() {
        return giftTotal;
    }

    public long getGoldTotal() {
        return goldTotal;
    }

    public List<SimpleUserInfo> getGuardian() {
        return guardian;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getInfoComplete() {
        return infoComplete;
    }

    /**
     * Returns the same field as isFacebookBind. The same holds for getIsNeedReview and
     * getIsPhoneBind. The getIs forms are the ones UserInfoDao calls when binding.
     */
    public boolean getIsFacebookBind() {
        return isFacebookBind;
    }

    public boolean getIsNeedReview() {
        return isNeedReview;
    }

    public boolean getIsPhoneBind() {
        return isPhoneBind;
    }

    /**
     * UserInfoDao binds IS_STAR through this getter. UserInfoExtend overrides isStar but not this
     * method, so on such an instance the two can return different values.
     */
    @Deprecated
    public boolean getIsStar() {
        return isStar;
    }

    /**
     * Caps the reported level at 59 without changing the field, so a stored 75 reads as 59 and a
     * stored 30 reads as 30. UserInfoDao binds through this getter, so a saved row never holds a
     * level above 59.
     */
    public int getLevel() {
        return level <= 59 ? level : 59;
    }

    public int getLiveTotal() {
        return liveTotal;
    }

    public int getMarry() {
        return marry;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Must be non-null before the entity is saved, because the PASSWORD column is NOT NULL and
     * UserInfoDao binds it without a null check.
     */
    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public int getReviewStatus() {
        return reviewStatus;
    }

    public int getRole() {
        return role;
    }

    public int getRoomAdminLevel() {
        return roomAdminLevel;
    }

    public int getRoomPermission() {
        return roomPermission;
    }

    public int getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public int getSystemMessage() {
        return systemMessage;
    }

    public int getType() {
        return type;
    }

    public int getUnfilledTotal() {
        return unfilledTotal;
    }

    public long getUserId() {
        return userId;
    }

    public String getWorkStr() {
        return workStr;
    }

    public long getbNo() {
        return bNo;
    }

    /**
     * Not persisted. UserInfoExtend overrides this getter and setBlack with its own field.
     */
    public boolean isBlack() {
        return isBlack;
    }

    public boolean isFacebookBind() {
        return isFacebookBind;
    }

    public boolean isFollower() {
        return isFollower;
    }

    public boolean isNeedReview() {
        return isNeedReview;
    }

    public boolean isPhoneBind() {
        return isPhoneBind;
    }

    @Deprecated
    public boolean isStar() {
        return isStar;
    }

    public void setAddressStr(String addressStr) {
        this.addressStr = addressStr;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBNo(long bNo) {
        this.bNo = bNo;
    }

    public void setBefollowerTotal(int befollowerTotal) {
        this.befollowerTotal = befollowerTotal;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBlack(boolean isBlack) {
        this.isBlack = isBlack;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public void setDiamondTotal(long diamondTotal) {
        this.diamondTotal = diamondTotal;
    }

    public void setDiamondUseTotal(long diamondUseTotal) {
        this.diamondUseTotal = diamondUseTotal;
    }

    public void setFacebookBind(boolean isFacebookBind) {
        this.isFacebookBind = isFacebookBind;
    }

    public void setFollower(boolean isFollower) {
        this.isFollower = isFollower;
    }

    public void setFollowerTotal(int followerTotal) {
        this.followerTotal = followerTotal;
    }

    public void setGiftTotal(int giftTotal) {
        this.giftTotal = giftTotal;
    }

    /**
     * Takes an int and widens it into the long field, so a gold count above Integer.MAX_VALUE
     * cannot be set through this method.
     */
    public void setGoldTotal(int goldTotal) {
        this.goldTotal = goldTotal;
    }

    public void setGuardian(List<SimpleUserInfo> guardian) {
        this.guardian = guardian;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setInfoComplete(int infoComplete) {
        this.infoComplete = infoComplete;
    }

    /**
     * Writes the same field as setFacebookBind. UserInfoDao's in-place readEntity uses the setIs
     * forms of these boolean setters.
     */
    public void setIsFacebookBind(boolean isFacebookBind) {
        this.isFacebookBind = isFacebookBind;
    }

    public void setIsNeedReview(boolean isNeedReview) {
        this.isNeedReview = isNeedReview;
    }

    public void setIsPhoneBind(boolean isPhoneBind) {
        this.isPhoneBind = isPhoneBind;
    }

    /**
     * UserInfoExtend overrides setStar but not this method, so on such an instance this writes the
     * base field that getIsStar reads.
     */
    @Deprecated
    public void setIsStar(boolean isStar) {
        this.isStar = isStar;
    }

    /**
     * Stores any value, including values above 59. Only getLevel applies the cap.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public void setLiveTotal(int liveTotal) {
        this.liveTotal = liveTotal;
    }

    public void setMarry(int marry) {
        this.marry = marry;
    }

    /**
     * Writes the same field as setIsNeedReview.
     */
    public void setNeedReview(boolean isNeedReview) {
        this.isNeedReview = isNeedReview;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneBind(boolean isPhoneBind) {
        this.isPhoneBind = isPhoneBind;
    }

    public void setReviewStatus(int reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setRoomAdminLevel(int roomAdminLevel) {
        this.roomAdminLevel = roomAdminLevel;
    }

    public void setRoomPermission(int roomPermission) {
        this.roomPermission = roomPermission;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Deprecated
    public void setStar(boolean isStar) {
        this.isStar = isStar;
    }

    public void setSystemMessage(int systemMessage) {
        this.systemMessage = systemMessage;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnfilledTotal(int unfilledTotal) {
        this.unfilledTotal = unfilledTotal;
    }

    /**
     * Changing the id changes what equals matches against and which row UserInfoDao treats this
     * entity as. UserInfoDao calls this method itself after an insert.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWorkStr(String workStr) {
        this.workStr = workStr;
    }

    public void setbNo(long bNo) {
        this.bNo = bNo;
    }
}
