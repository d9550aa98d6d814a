package com.ralvavio.ulala.view;

import android.content.Context;

import com.ralvavio.ulala.model.UlalaGift;

public class GiftViewFactory {

    public static GiftView create(Context paramContext, UlalaGift paramGift) {
        // Only ids 8, 29 and 30 map to special views; any other id returns null, which callers
        // must handle.
        if (paramGift.getGiftId() == 8) return new CarGiftView(paramContext, paramGift);
        else if (paramGift.getGiftId() == 29) return new AirplaneView(paramContext, paramGift);
        else if (paramGift.getGiftId() == 30) return new YachtGiftView(paramContext, paramGift);
        return null;
    }
}
