/*
 * Pairs a gift id with a total count, both ints with plain accessors.
 */
package com.ralvavio.ulala.model;

public class GiftNum {
    private int giftId;
    private int total;

    public int getGiftId() {
        return this.giftId;
    }

    public int getTotal() {
        return this.total;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
