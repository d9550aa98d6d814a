/*
 * Base class for animated gift views. A subclass runs its animation in playGift and passes itself
 * to the listener when it finishes.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class GiftView extends RelativeLayout {

  public GiftView(Context context) {
    super(context);
  }

  public abstract void playGift(GiftAnimationListener listener);
  

  public interface GiftAnimationListener {
    public void onGiftAnimationEnd(GiftView gift);
  }
}
