package com.ralvavio.ulala.view;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * AnimatedAdapter uses this on rows that are rebound without animating, so a recycled view is
 * reset instead of keeping values left by an earlier item animation.
 */
public class ViewResetHelper
{

  public static void resetTransform(View view)
  {
    android.support.v4.view.ViewCompat.c(view,1f);
    android.support.v4.view.ViewCompat.h(view,1f);
    android.support.v4.view.ViewCompat.g(view,1f);
    android.support.v4.view.ViewCompat.b(view,0);
    android.support.v4.view.ViewCompat.a(view,0);
    android.support.v4.view.ViewCompat.d(view,0);
    android.support.v4.view.ViewCompat.f(view,0);
    android.support.v4.view.ViewCompat.e(view,0);
    android.support.v4.view.ViewCompat.j(view,view.getMeasuredHeight()/2);
    android.support.v4.view.ViewCompat.i(view,view.getMeasuredWidth()/2);
    android.support.v4.view.ViewCompat.r(view).a((Interpolator) null).b(0);
  }

}
