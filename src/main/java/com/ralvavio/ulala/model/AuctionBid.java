/*
 * Holds the result of a bid: an error code and message, diaCount, and two high-price values. The
 * counts and prices are long, so values beyond the int range fit. Fields are only stored and
 * returned; nothing is computed from them here.
 */
package com.ralvavio.ulala.model;

public class AuctionBid {
    private long diaCount;
    private int errCode;
    private String errMsg;
    private long goodsHightPrice;
    private long hightPrice;

    public long getDiaCount()
    {
        return this.diaCount;
    }

    public int getErrCode()
    {
        return this.errCode;
    }

    public String getErrMsg()
    {
        return this.errMsg;
    }

    public long getGoodsHightPrice()
    {
        return this.goodsHightPrice;
    }

    public long getHightPrice()
    {
        return this.hightPrice;
    }

    public void setDiaCount(long diaCount)
    {
        this.diaCount = diaCount;
    }

    public void setErrCode(int errCode)
    {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg)
    {
        this.errMsg = errMsg;
    }

    public void setGoodsHightPrice(long goodsHightPrice)
    {
        this.goodsHightPrice = goodsHightPrice;
    }

    public void setHightPrice(long hightPrice)
    {
        this.hightPrice = hightPrice;
    }
}
