/*
 * Plays a car gift: a car layout labelled with the sender's nickname, where the whole view moves
 * along an inflated animator while both wheels spin and both lights flash. playGift starts all
 * five animations together. Only the car animator reports back, calling the GiftAnimationListener
 * with this view when it ends.
 */
package com.ralvavio.ulala.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.ralvavio.ulala.FloatPivotAnimation;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.model.UlalaGift;
import com.ralvavio.ulala.util.AppUtils;

public class CarGiftView extends GiftView {

  private View frontWheel;
  private View backWheel;
  private View leftLight;
  private View rightLight;

  /**
   * Kept for inflating the layout and loading the animator resources.
   */
  private Context context;

  /**
   * Copied from the gift before initViews runs, because initViews writes it into the nickname
   * label.
   */
  private String senderNick;

  public CarGiftView(Context context, UlalaGift gift) {
    super(context);

    this.context = context;

    senderNick = gift.getSenderNick();

    initViews();
  }

  private void initViews() {
    LayoutInflater.from(context).inflate(R.layout.layout_car1, this);
    leftLight = findViewById(R.id.car_one_left_light);
    rightLight = findViewById(R.id.car_one_right_light);
    frontWheel = findViewById(R.id.car_one_front_wheel);
    backWheel = findViewById(R.id.car_one_back_wheel);

    TextView nickView = (TextView) findViewById(R.id.room_gift_car_one_send_person);
    nickView.setText(senderNick);
  }

  /**
   * Uses the car1_light animator and starts 1200 ms after playGift. The right light runs the same
   * animator on its own view.
   */
  private void animateLeftLight() {
    Animator animator = AnimatorInflater.loadAnimator(context,
            R.animator.car1_light);
    animator.setTarget(leftLight);
    animator.setStartDelay(1200);
    animator.start();
  }

  /**
   * The listener is called only from onAnimationEnd of this animator. The other callbacks only
   * log.
   */
  private void animateCar(final GiftAnimationListener listener) {
    Animator animator = AnimatorInflater.loadAnimator(context,
            R.animator.car1);
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        Log.d("animator", "start");
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        Log.d("animator", "end");
        listener.onGiftAnimationEnd(CarGiftView.this);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        Log.d("animator", "cancel");
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
        Log.d("animator", "repeat");
      }
    });
    // The target is the whole gift view, so the wheels and lights travel with the car while their
    // own animations run.
    animator.setTarget(CarGiftView.this);
    animator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
    animator.start();
  }

  private void animateRightLight() {
    Animator animator = AnimatorInflater.loadAnimator(context,
            R.animator.car1_light);
    animator.setTarget(rightLight);
    animator.setStartDelay(1200);
    animator.start();
  }

  private void animateFrontWheel() {
    // The pivot is the centre of a 35 dp wheel. At a density of 2, for example, 35 dp is 70 px,
    // giving a pivot of 35 px on each axis.
    float pivotX = AppUtils.dpToPx(getContext(), 35) / 2f;
    float pivotY = AppUtils.dpToPx(getContext(), 35) / 2f;
    AnimationSet animationSet = new AnimationSet(false);

    RotateAnimation animation = new RotateAnimation(0, -360, pivotX,
            pivotX);
    // Repeats forever, so the wheel spins until the view is cleared, turning once every 500 ms.
    animation.setRepeatCount(Animation.INFINITE);
    animation.setFillAfter(true);
    animation.setDuration(500);
    animation.setInterpolator(new LinearInterpolator());
    animationSet.addAnimation(animation);

    // With zero duration and fill-after, this child applies its end state at once and holds it
    // beside the endless spin. AnimationSet(false) lets each child keep its own interpolator.
    FloatPivotAnimation angleAnimation = new FloatPivotAnimation(0, 30,
            pivotX, pivotY, 1, false);
    angleAnimation.setFillAfter(true);
    angleAnimation.setDuration(0);
    animationSet.addAnimation(angleAnimation);

    frontWheel.startAnimation(animationSet);
  }

  /**
   * Same as the front wheel, but with a 32 dp wheel and 40 instead of 30 for the extra pivot
   * animation.
   */
  private void animateBackWheel() {
    float pivotX = AppUtils.dpToPx(getContext(), 32) / 2f;
    float pivotY = AppUtils.dpToPx(getContext(), 32) / 2f;
    AnimationSet animationSet = new AnimationSet(false);

    RotateAnimation animation = new RotateAnimation(0, -360, pivotX,
            pivotX);
    animation.setRepeatCount(Animation.INFINITE);
    animation.setFillAfter(true);
    animation.setDuration(500);
    animation.setInterpolator(new LinearInterpolator());
    animationSet.addAnimation(animation);

    FloatPivotAnimation angleAnimation = new FloatPivotAnimation(0, 40,
            pivotX, pivotY, 1, false);
    angleAnimation.setFillAfter(true);
    angleAnimation.setDuration(0);
    animationSet.addAnimation(angleAnimation);

    backWheel.startAnimation(animationSet);
  }


  /**
   * Makes the view visible before starting, so the gift can be added hidden and shown only when
   * played.
   */
  @Override
  public void playGift(final GiftAnimationListener listener) {
    setVisibility(VISIBLE);

    animateCar(listener);
    animateFrontWheel();
    animateBackWheel();
    animateLeftLight();
    animateRightLight();
  }

}
