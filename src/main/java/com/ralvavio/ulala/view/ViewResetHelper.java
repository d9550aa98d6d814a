/*
 * Puts a view back to its untransformed state, so that a recycled list item shows no leftovers
 * from an interrupted animation.
 */
package com.ralvavio.ulala.view;

import android.view.View;

public class ViewResetHelper
{

  public static void resetTransform(View view)
  {
    android.support.v4.view.ViewCompat.setAlpha(view,1f);
    android.support.v4.view.ViewCompat.setScaleY(view,1f);
    android.support.v4.view.ViewCompat.setScaleX(view,1f);
    android.support.v4.view.ViewCompat.setTranslationY(view,0);
    android.support.v4.view.ViewCompat.setTranslationX(view,0);
    android.support.v4.view.ViewCompat.setRotation(view,0);
    android.support.v4.view.ViewCompat.setRotationY(view,0);
    android.support.v4.view.ViewCompat.setRotationX(view,0);
    // The pivot goes back to the centre of the measured size, so a view 200 by 80 gets the pivot
    // (100, 40).
    android.support.v4.view.ViewCompat.setPivotY(view,view.getMeasuredHeight()/2);
    android.support.v4.view.ViewCompat.setPivotX(view,view.getMeasuredWidth()/2);
    // Also clears the interpolator and start delay on the view's property animator.
    android.support.v4.view.ViewCompat.animate(view).setInterpolator(null).setStartDelay(0);
  }

}
