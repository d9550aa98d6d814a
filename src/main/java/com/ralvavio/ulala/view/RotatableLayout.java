/*
 * Holds a single child and shows it rotated by 0, 90, 180 or 270 degrees while the layout takes
 * the rotated footprint. Measuring swaps the width and height specs for quarter turns, and layout
 * gives the child its unrotated size. The child is then rotated about its top-left corner and
 * translated back into this layout's bounds.
 */
package com.ralvavio.ulala.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 只包含一个子布局，按旋转角度对其进行测量、布局和旋转。
 *
 */
public class RotatableLayout extends ViewGroup
{
    /**
     * Degrees set by setChildRotation; the child is rotated by the negative of this value.
     */
    private int rotation;
    protected View child;

    public RotatableLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundResource(android.R.color.transparent);
    }

    /** Sets the child's rotation, one of 0, 90, 180 or 270 degrees. */
    public void setChildRotation(int rotation)
    {
        this.rotation = rotation;
        requestLayout();
    }

    /**
     * Only the first child is handled, and it must exist once inflation ends. Putting the pivot at
     * the top-left corner turns the child about its origin, which the translations in onMeasure
     * rely on.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        child = this.getChildAt(0);
        child.setPivotX(0);
        child.setPivotY(0);
    }

    /**
     * Returns false because this container does not scroll, so children show their pressed state
     * at once.
     */
    @Override
    public boolean shouldDelayChildPressedState()
    {
        return false;
    }

    /**
     * The child gets its unrotated size; for a quarter turn in a layout 100 wide and 300 tall, it
     * is laid out 300 wide and 100 tall.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        final int width = r - l;
        final int height = b - t;
        switch (rotation)
        {
            case 0:
            case 180:
                child.layout(0, 0, width, height);
                break;
            case 90:
            case 270:
                child.layout(0, 0, height, width);
                break;
        }
    }

    /**
     * For 90 degrees, a child measured 300 wide and 100 tall makes this layout 100 by 300.
     * Rotating the child by -90 about its top-left corner places it at y from -300 to 0, and
     * translating it down by the height of 300 moves it back to y from 0 to 300.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = 0;
        int height = 0;
        switch (rotation)
        {
            case 0:
            case 180:
            {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
                break;
            }

            case 90:
            case 270:
            {
                measureChild(child, heightMeasureSpec, widthMeasureSpec);
                width = child.getMeasuredHeight();
                height = child.getMeasuredWidth();
                break;
            }
        }
        this.setMeasuredDimension(width, height);
        switch (rotation)
        {
            case 0:
                child.setTranslationX(0);
                child.setTranslationY(0);
                break;
            case 90:
                child.setTranslationX(0);
                child.setTranslationY(height);
                break;
            case 180:
                child.setTranslationX(width);
                child.setTranslationY(height);
                break;
            case 270:
                child.setTranslationX(width);
                child.setTranslationY(0);
                break;
        }
        child.setRotation(-rotation);
    }
}
