/*
 * Holds one auction lot: ids, goods name, description and image, approval and auction status,
 * start price, fare and high prices, deal price, timing and watch count. It implements
 * Serializable, so an instance can travel as a Serializable extra in an Intent or Bundle. All
 * members are plain accessors.
 */
package com.ralvavio.ulala.model;

import java.io.Serializable;

public class AuctionItem
        implements Serializable
{
    public static final int STATUS_DONE = 0;
    public static final int STATUS_ING = 11;
    public static final int STATUS_TODO = 1;
    private int approvedState;
    private long artistId;
    private int auctionStatus;
    private long createdAt;
    private long dealPrice;
    private long durationTime;
    private long farePrice;
    private String goodsDescribe;
    private String goodsImg;
    private String goodsName;
    /**
     * Unlike the long price fields, this one is an int, and its setter takes an int, so it cannot
     * hold values above 2147483647.
     */
    private int hightFarePrice;
    private long hightPrice;
    private long id;
    private String no;
    private long startPrice;
    private long startTime;
    /**
     * updateBy is an int, while the ids artistId and id are longs.
     */
    private int updateBy;
    private long updatedAt;
    /**
     * The watch count is an int, set and read as is with no bounds.
     */
    private int watchNum;

    public int getApprovedState()
    {
        return this.approvedState;
    }

    public long getArtistId()
    {
        return this.artistId;
    }

    public int getAuctionStatus()
    {
        return this.auctionStatus;
    }

    public long getCreatedAt()
    {
        return this.createdAt;
    }

    public long getDealPrice()
    {
        return this.dealPrice;
    }

    public long getDurationTime()
    {
        return this.durationTime;
    }

    public long getFarePrice()
    {
        return this.farePrice;
    }

    public String getGoodsDescribe()
    {
        return this.goodsDescribe;
    }

    public String getGoodsImg()
    {
        return this.goodsImg;
    }

    public String getGoodsName()
    {
        return this.goodsName;
    }

    public int getHightFarePrice()
    {
        return this.hightFarePrice;
    }

    public long getHightPrice()
    {
        return this.hightPrice;
    }

    public long getId()
    {
        return this.id;
    }

    public String getNo()
    {
        return this.no;
    }

    public long getStartPrice()
    {
        return this.startPrice;
    }

    public long getStartTime()
    {
        return this.startTime;
    }

    public int getUpdateBy()
    {
        return this.updateBy;
    }

    public long getUpdatedAt()
    {
        return this.updatedAt;
    }

    public int getWatchNum()
    {
        return this.watchNum;
    }

    public void setApprovedState(int approvedState)
    {
        this.approvedState = approvedState;
    }

    public void setArtistId(long artistId)
    {
        this.artistId = artistId;
    }

    public void setAuctionStatus(int auctionStatus)
    {
        this.auctionStatus = auctionStatus;
    }

    public void setCreatedAt(long createdAt)
    {
        this.createdAt = createdAt;
    }

    public void setDealPrice(long dealPrice)
    {
        this.dealPrice = dealPrice;
    }

    public void setDurationTime(long durationTime)
    {
        this.durationTime = durationTime;
    }

    public void setFarePrice(long farePrice)
    {
        this.farePrice = farePrice;
    }

    public void setGoodsDescribe(String goodsDescribe)
    {
        this.goodsDescribe = goodsDescribe;
    }

    public void setGoodsImg(String goodsImg)
    {
        this.goodsImg = goodsImg;
    }

    public void setGoodsName(String goodsName)
    {
        this.goodsName = goodsName;
    }

    public void setHightFarePrice(int hightFarePrice)
    {
        this.hightFarePrice = hightFarePrice;
    }

    public void setHightPrice(long hightPrice)
    {
        this.hightPrice = hightPrice;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setNo(String no)
    {
        this.no = no;
    }

    public void setStartPrice(long startPrice)
    {
        this.startPrice = startPrice;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setUpdateBy(int updateBy)
    {
        this.updateBy = updateBy;
    }

    public void setUpdatedAt(long updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    public void setWatchNum(int watchNum)
    {
        this.watchNum = watchNum;
    }
}
