package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.BaseModel;

/**
 * Answer of creating a payment order.
 */
public class Order extends BaseModel {
    private LanreVanOrder order;

    public LanreVanOrder getOrder() {
        return order;
    }
}
