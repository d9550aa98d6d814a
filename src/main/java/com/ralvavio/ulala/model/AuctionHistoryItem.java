/*
 * Describes one entry of an auction history: the buyer and artist ids, the deal price, the goods
 * name and image, the delivery and trade status, and the counterpart's profile fields (head image,
 * level, nickname, role). Apart from getUserInfo, every member is a plain accessor.
 */
package com.ralvavio.ulala.model;

import com.ralvavio.ulala.database.UserInfo;

public class AuctionHistoryItem {
    private long buyerId;
    /**
     * Kept as an int rather than a boolean, so callers compare it with a number.
     */
    private int isAuctioneer;
    private int status;
    /**
     * The class never compares status or deliveryStatus with these constants itself; callers do.
     */
    public static final int BOUGHT_STATUS = 0;
    public static final int SOLD_STATUS = 1;
    public static final int DELIVERY_STATUS_NOT = 0;
    public static final int DELIVERY_STATUS_ONGOING = 1;
    /**
     * The delivery values are not consecutive: NOT is 0, ONGOING is 1 and DONE is 11, so a check
     * for values 0 to 2 would miss the done state.
     */
    public static final int DELIVERY_STATUS_DONE = 11;
    private long artistId;
    private String comment;
    /**
     * Kept as a long, like dealPrice, so it can hold values beyond the int range.
     */
    private long createdAt;
    private long dealPrice;
    private int deliveryStatus;
    private String goodsImg;
    private String goodsName;
    private String headImg;
    private int level;
    private String nickName;
    private String no;
    private int role;

    public long getArtistId()
    {
        return this.artistId;
    }

    public long getBuyerId()
    {
        return this.buyerId;
    }

    public String getComment()
    {
        return this.comment;
    }

    public long getCreatedAt()
    {
        return this.createdAt;
    }

    public long getDealPrice()
    {
        return this.dealPrice;
    }

    public int getDeliveryStatus()
    {
        return this.deliveryStatus;
    }

    public String getGoodsImg()
    {
        return this.goodsImg;
    }

    public String getGoodsName()
    {
        return this.goodsName;
    }

    public String getHeadImg()
    {
        return this.headImg;
    }

    public int getIsAuctioneer()
    {
        return this.isAuctioneer;
    }

    public int getLevel()
    {
        return this.level;
    }

    public String getNickName()
    {
        return this.nickName;
    }

    public String getNo()
    {
        return this.no;
    }

    public int getRole()
    {
        return this.role;
    }

    public int getStatus()
    {
        return this.status;
    }

    /**
     * Builds a new UserInfo on every call from only headImg, level, role and nickName. buyerId and
     * artistId are not copied, and edits to the returned object do not flow back into this item.
     */
    public UserInfo getUserInfo()
    {
        UserInfo userInfo = new UserInfo();
        userInfo.setHeadImgUrl(this.headImg);
        userInfo.setLevel(this.level);
        userInfo.setRole(this.role);
        userInfo.setNickName(this.nickName);
        return userInfo;
    }

    public void setArtistId(long artistId)
    {
        this.artistId = artistId;
    }

    public void setBuyerId(long buyerId)
    {
        this.buyerId = buyerId;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setCreatedAt(long createdAt)
    {
        this.createdAt = createdAt;
    }

    public void setDealPrice(long dealPrice)
    {
        this.dealPrice = dealPrice;
    }

    public void setDeliveryStatus(int deliveryStatus)
    {
        this.deliveryStatus = deliveryStatus;
    }

    public void setGoodsImg(String goodsImg)
    {
        this.goodsImg = goodsImg;
    }

    public void setGoodsName(String goodsName)
    {
        this.goodsName = goodsName;
    }

    public void setHeadImg(String headImg)
    {
        this.headImg = headImg;
    }

    public void setIsAuctioneer(int isAuctioneer)
    {
        this.isAuctioneer = isAuctioneer;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public void setNo(String no)
    {
        this.no = no;
    }

    public void setRole(int role)
    {
        this.role = role;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

}
