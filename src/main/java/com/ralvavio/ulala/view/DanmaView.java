package com.ralvavio.ulala.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.ralvavio.ulala.xmpp.UlalaMsg;

/**
 * Bullet messages flying from the right edge to the left over the room. Each message goes in the
 * lane that was used least recently, so messages sent together do not cover each other.
 */
public class DanmaView extends RelativeLayout {
    private static final int LANES = 3;
    private static final long DURATION = 6000;
    private final long[] laneTimes = new long[LANES];

    public DanmaView(Context context) {
        super(context);
    }

    public DanmaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDanmaku(UlalaMsg msg) {
        int lane = 0;
        for (int i = 1; i < LANES; i++) {
            if (laneTimes[i] < laneTimes[lane]) {
                lane = i;
            }
        }
        final BulletMsgView bullet = new BulletMsgView(getContext(), msg);
        bullet.setInTime(System.currentTimeMillis());
        laneTimes[lane] = bullet.getInTime();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                getHeight() / LANES);
        params.topMargin = lane * getHeight() / LANES;
        bullet.setVisibility(INVISIBLE);
        addView(bullet, params);
        // The width of the bullet is known only after layout, so the flight starts on the next
        // frame.
        bullet.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(bullet, "translationX", getWidth(), -bullet.getWidth());
                animator.setDuration(DURATION);
                animator.setInterpolator(new LinearInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(bullet);
                    }
                });
                bullet.setVisibility(VISIBLE);
                animator.start();
            }
        });
    }
}
