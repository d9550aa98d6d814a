package com.ralvavio.ulala.model;

/**
 * One entry of Google Play's SKU details (DETAILS_LIST), read with Gson; price is the store's
 * formatted price, e.g. "US$0.99".
 */
public class IabSku {
    private String productId;
    private String price;

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
