/*
 * Describes one payment method: its category, currency, description, logo, name, price list and
 * whether it is selected. The constants list the known categories for the category field. Being
 * Serializable, an instance can be written out whole, but that only succeeds if the prices list
 * and its BluePrice items are serializable too; otherwise Java throws NotSerializableException.
 */
package com.ralvavio.ulala.common;

import java.io.Serializable;
import java.util.List;

/**
 * 支付方式
 */

public class PayWay implements Serializable {
    /**
     * Known category codes; setCategory accepts any int, and a new instance starts at 0, which is
     * none of them.
     */
    public static final int PAY_WAY_CATEGORY_IAB                   = 1;
    public static final int PAY_WAY_CATEGORY_SMS                   = 2;
    public static final int PAY_WAY_CATEGORY_OFFLINE               = 3;
    public static final int PAY_WAY_CATEGORY_CARD             = 4;
    public static final int PAY_WAY_CATEGORY_BANK             = 5;

    private int category;
    private String currency;
    private String describtion;
    /**
     * Selection state set by the caller; nothing here keeps only one PayWay in a list selected.
     */
    private boolean selected;
    private String logoUrl;
    private String name;
    /**
     * Stored by reference, so the caller and this object share the same list.
     */
    private List<BluePrice> prices;

    public int getCategory() {
        return category;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescribtion() {
        return describtion;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    public List<BluePrice> getPrices() {
        return prices;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescribtion(String describtion) {
        this.describtion = describtion;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrices(List<BluePrice> prices) {
        this.prices = prices;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
