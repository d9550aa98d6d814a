/*
 * Plays the yacht gift overlay. The constructor inflates the layout, shows the sender's nickname
 * and decodes a scaled hull image, and playGift runs two animators loaded from resources. The
 * yacht animator drives the yacht layout and makes it visible as it starts, while the wave
 * animator runs on the wave view after a delay. The caller's listener is told the gift has
 * finished when the yacht animator ends.
 */
package com.ralvavio.ulala.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.model.UlalaGift;
import com.ralvavio.ulala.util.BitmapUtil;

public class YachtGiftView extends GiftView
{

  private RelativeLayout yachtLayout;
  private WaveView waveView;
  private TextView senderView;
  private ImageView hullView;
  private Bitmap hullBitmap;

  private Handler handler = new Handler();

  public YachtGiftView(Context context, UlalaGift gift)
  {
    super(context);
    View.inflate(context, R.layout.layout_yacht_gift, this);
    yachtLayout = (RelativeLayout) findViewById(R.id.yachat);
    waveView = (WaveView) findViewById(R.id.wave);
    senderView = (TextView) findViewById(R.id.sender);
    hullView = (ImageView) findViewById(R.id.iv_hull);
    senderView.setText(gift.getSenderNick());
    Resources res = getResources();
    // The hull is decoded square, with both sides set to the cloud_width dimension.
    hullBitmap = BitmapUtil.decodeResourceScaled(res, R.drawable.yacht_hull,
        (int) res.getDimension(R.dimen.cloud_width),
        (int) res.getDimension(R.dimen.cloud_width));
    hullView.setImageBitmap(hullBitmap);
  }


  @Override
  public void playGift(final GiftAnimationListener listener)
  {
    Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.yachat);
    animator.setTarget(yachtLayout);
    animator.addListener(new AnimatorListenerAdapter()
    {
      @Override
      public void onAnimationStart(Animator animation)
      {
        super.onAnimationStart(animation);
        // Visibility is switched on in the start callback, so the layout shows only once the
        // animator is driving it.
        yachtLayout.setVisibility(VISIBLE);
      }
    });
    animator.start();
    Animator waveAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.yacht_wave);
    waveAnimator.setTarget(waveView);
    // The wave starts 5000 ms after playGift, however far the yacht animator has got by then.
    waveAnimator.setStartDelay(5000);
    waveAnimator.start();
    animator.addListener(new AnimatorListenerAdapter()
    {
      @Override
      public void onAnimationEnd(Animator animator)
      {
        super.onAnimationEnd(animator);
        // Completion depends only on the yacht animator's end; nothing waits for the wave
        // animator.
        listener.onGiftAnimationEnd(YachtGiftView.this);
      }
    });
  }
}
