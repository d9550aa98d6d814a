package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.BaseModel;

/**
 * Answer of sending a gift: the sender's diamonds left.
 */
public class SendGift extends BaseModel {
    private long diaCount;

    public long getDiaCount() {
        return diaCount;
    }
}
