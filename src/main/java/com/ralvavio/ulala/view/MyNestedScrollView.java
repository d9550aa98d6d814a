/*
 * A NestedScrollView that stops intercepting a gesture once the finger has moved sideways more
 * than twice the system touch slop from where it went down, so the event continues to child views.
 * Smaller moves and all other actions go to NestedScrollView's own interception logic.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MyNestedScrollView extends NestedScrollView {
    private float touchSlop;
    /**
     * X of the latest ACTION_DOWN; every later MOVE in the gesture is measured against it.
     */
    private float downX;

    public MyNestedScrollView(Context context) {
        super(context);
        initTouchSlop(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float distanceX = Math.abs(moveX - downX);
                Log.i("refresh...", "move: instanceX:" + distanceX + "=(moveX:" + moveX + " - preX:" + downX + ") , scaleTouchSlop:" + touchSlop);
                // Example with a touch slop of 16px: a 33px sideways move returns false without
                // asking super, while a move of 32px or less falls through.
                if (distanceX > touchSlop * 2) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
