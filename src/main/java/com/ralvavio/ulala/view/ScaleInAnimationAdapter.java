package com.ralvavio.ulala.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Wraps another adapter and animates its item views from scaleFrom up to full size.
 */
public class ScaleInAnimationAdapter extends AnimatedAdapter
{

    /**
     * The starting scale value to scale from
     */
    private final float scaleFrom;

    /**
     * Default {@link ScaleInAnimationAdapter} to scale from 0.7.
     *
     * @param wrapped the {@link RecyclerView.Adapter} to decorate
     */
    public ScaleInAnimationAdapter(RecyclerView.Adapter wrapped)
    {
        this(wrapped, 0.70f);
    }

    /**
     * {@link ScaleInAnimationAdapter} with custom scale from value.
     *
     * @param wrapped   the {@link RecyclerView.Adapter} to decorate
     * @param scaleFrom the scale value to scale from
     */
    public ScaleInAnimationAdapter(RecyclerView.Adapter wrapped, float scaleFrom)
    {
        super(wrapped);
        // store scale from value
        this.scaleFrom = scaleFrom;
    }

    @Override
    protected Animator[] getAnimators(View view)
    {
        // Both axes start from the same value, so the aspect ratio is kept. With the default 0.7
        // an item grows from 70% to 100%.
        return new ObjectAnimator[]{
                ObjectAnimator.ofFloat(view, "scaleX", scaleFrom, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", scaleFrom, 1f)
        };
    }
}
