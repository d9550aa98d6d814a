/*
 * Maps three specific gift ids to animated GiftView subclasses; every other id returns null, so
 * callers must check the result.
 */
package com.ralvavio.ulala.view;

import android.content.Context;

import com.ralvavio.ulala.model.UlalaGift;

public class GiftViewFactory {

    public static GiftView create(Context context, UlalaGift gift) {
        if (gift.getGiftId() == 8) return new CarGiftView(context, gift);
        else if (gift.getGiftId() == 29) return new AirplaneView(context, gift);
        else if (gift.getGiftId() == 30) return new YachtGiftView(context, gift);
        return null;
    }
}
