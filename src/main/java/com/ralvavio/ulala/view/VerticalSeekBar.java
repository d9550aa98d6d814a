/*
 * Vertical slider drawn by hand: a track line plus a circular thumb bitmap whose look depends on
 * the pressed and enabled flags. The thumb's y in pixels lives in position: a drag adds touch
 * deltas, setProgress sets it from a fraction, and onMeasure puts it at the bottom when the height
 * changes. onDraw splits the track at position, clamps position into the view, draws the thumb and
 * reports progress, 1 with the pressed thumb at the top end and 0 at the bottom end. paint and the
 * bitmaps come from initResources, which runs from onMeasure, so a measure pass must come before
 * onDraw; detaching recycles the bitmaps.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.util.BitmapUtil;

/**
 * 竖向SeekBar
 * 
 */
public class VerticalSeekBar extends View {

    /**
     * True from ACTION_DOWN to ACTION_UP; picks the pressed bitmap.
     */
    private boolean pressed;
    /**
     * When false, the disabled bitmap and size are used.
     */
    private boolean enabled = true;
    private int activeColor = Color.parseColor("#D53628");
    private int inactiveColor = Color.parseColor("#949494");

    /**
     * Pixels from the top: 0 at the top edge, the height at the bottom.
     */
    private int position;// thumb position
    /**
     * Starts at -1 so the first measure, whatever its height, puts the thumb at the bottom.
     */
    private int lastMeasuredHeight = -1;
    /**
     * Latest y of a move; downY holds the y already applied to position.
     */
    private float touchY;
    private float downY;

    private int scrollWidth;
    private int enabledSize;
    private int disabledSize;
    private int pressedSize;

    private Bitmap disabledBitmap;
    private Bitmap enabledBitmap;
    private Bitmap pressedBitmap;

    private Paint paint;
    private Context context;

    public VerticalSeekBar(Context context) {
        super(context);
        this.context = context;
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Runs on every onMeasure, so paint and the three scaled bitmaps exist only after a measure
     * pass.
     */
    private void initResources() {
        Resources res = this.context.getResources();
        paint = new Paint();
        /**
         * init scroll Width
         */
        scrollWidth = (int) res.getDimension(R.dimen.width_scroll_progress);

        /**
         * init Bitmaps
         */
        disabledSize = (int) res.getDimension(R.dimen.width_circle_disable);
        enabledSize = (int) res.getDimension(R.dimen.width_circle_enable);
        pressedSize = (int) res.getDimension(R.dimen.width_circle_pressed);
        // Each bitmap is decoded as a square of its dimension size.
        disabledBitmap = BitmapUtil.decodeResourceScaled(res,
                R.drawable.circle_disable, disabledSize, disabledSize);
        enabledBitmap = BitmapUtil.decodeResourceScaled(res,
                R.drawable.circle_enable, enabledSize, enabledSize);
        pressedBitmap = BitmapUtil.decodeResourceScaled(res,
                R.drawable.circle_pressed, pressedSize, pressedSize);
    }

    /**
     * Applies the latest touch movement to the thumb position.
     */
    private void updatePositionByTouch() {
        // Adds only the movement since the last event: downY 100 and touchY 112 move the thumb
        // down 12 px, and downY becomes 112 for the next move. No clamping here; onDraw clamps.
        position += (int) (touchY - downY);
        downY = touchY;
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            if (pressedBitmap != null) {
                BitmapUtil.recycleBitmap(pressedBitmap);
                pressedBitmap = null;
            }
            if (enabledBitmap != null) {
                BitmapUtil.recycleBitmap(enabledBitmap);
                // Fields are cleared after recycling so they no longer refer to recycled bitmaps;
                // the next measure decodes new ones.
                enabledBitmap = null;
            }
            if (disabledBitmap != null) {
                BitmapUtil.recycleBitmap(disabledBitmap);
                disabledBitmap = null;
            }
        } catch (Exception e) {
        }
        super.onDetachedFromWindow();
    }

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * vertical lines
         */

        paint.setAntiAlias(true);
        paint.setStrokeWidth(scrollWidth);
        paint.setColor(inactiveColor);
        int width = getWidth();
        int height = getHeight();
        // The track runs from half the pressed size to height minus that, so the largest thumb
        // fits at both ends: pressedSize 40 and height 400 give 20 to 380.
        int startY = 0 + pressedSize / 2;
        int endY = getHeight() - pressedSize / 2;
        // Same x as the thumb centre: pLeft + size / 2 below works out to (width - scrollWidth) /
        // 2.
        int left = (width - scrollWidth) / 2;
        // 中间的线条
		if (position > startY && position < endY) {
			paint.setColor(inactiveColor);
			canvas.drawLine(left, startY, left, position, paint);
			paint.setColor(activeColor);
			canvas.drawLine(left, position, left, endY, paint);
		}
		// position 在上边的时候整个都是active color
		if (position <= startY) {
			paint.setColor(activeColor);
			canvas.drawLine(left, startY, left, endY, paint);
		}
		// position 在下边的时候整个都是inactive color
		if (position > endY) {
			paint.setColor(inactiveColor);
			canvas.drawLine(left, startY, left, endY, paint);
		}

		// 限位
		if (position < 0) {
			position = 0;
		}
		if (position > height) {
			position = height;
		}
		// 圆圈
		int pos = position;
		if (enabled) {
			// 可点击
			if (pressed) {
				pos = position;
				// Keeps the pressed thumb's centre between startY and endY so it stays inside the
				// view.
				if (position < pressedSize / 2) {
					pos = pressedSize / 2;
				}
				if (position > height - pressedSize / 2) {
					pos = height - pressedSize / 2;
				}
				// A thumb dragged to the very bottom has its stored position pulled up by half the
				// enabled size.
				if (position == height) {
					position = height - enabledSize / 2;
				}
				int pLeft = (width - pressedSize - scrollWidth) / 2;
				canvas.drawBitmap(pressedBitmap, null,
						new Rect(pLeft, pos - pressedSize / 2, pLeft + pressedSize, pos + pressedSize / 2), paint);
			} else {
				pos = position;
				if (position < enabledSize / 2) {
					pos = pressedSize / 2;
				}
				if (position > height - enabledSize / 2) {
					pos = height - pressedSize / 2;
				}
				int pLeft = (width - enabledSize - scrollWidth) / 2;
				canvas.drawBitmap(enabledBitmap, null,
						new Rect(pLeft, pos - enabledSize / 2, pLeft + enabledSize, pos + enabledSize /2), paint);
			}
		} else {// 不可点击
			pos = position;
			if (position < disabledSize / 2) {
				pos = disabledSize / 2;
			}
			if (position > height - disabledSize / 2) {
				pos = height - disabledSize / 2;
			}
			int pLeft = (width - disabledSize - scrollWidth) / 2;
			canvas.drawBitmap(disabledBitmap, null, new Rect(pLeft, pos - disabledSize / 2, pLeft + disabledSize, pos
					+ disabledSize / 2), paint);
		}

		if (progressListener != null) {
			// E.g. startY 20, endY 380 and pos 110 give 1 - 90 / 360 = 0.75. It is reported on
			// every draw, changed or not.
			float percentage = 1 - (pos - startY) * 1.0f / (endY - startY);
			progressListener.onProgressChanged(percentage);
		}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = 0;
        int height = 0;
        // Modes other than EXACTLY leave that side at 0.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
		// The thumb is put at the bottom only when the measured height changes.
		if (height != lastMeasuredHeight) {
			// Height is the bottom edge, so progress becomes 0 once onDraw clamps the thumb.
			position = height;
			lastMeasuredHeight = height;
		}
        setMeasuredDimension(width, height);
        initResources();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN only records the start y, MOVE shifts the thumb by the delta, UP releases; every
        // event redraws and returns true to keep getting the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                downY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                touchY = event.getY();
                updatePositionByTouch();
                break;

            case MotionEvent.ACTION_UP:
                pressed = false;
                break;
        }
        invalidate();
        return true;
    }
    
    private OnProgressChangeListener progressListener;
    
    public interface OnProgressChangeListener {
    	public void onProgressChanged(float percentage);
    }
    
    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
    	this.progressListener = listener;
    }
    
    /**
     * Outside 0..1 it throws. Height 400 and 0.25 give (1 - 0.25) * 400 = 300. Before layout
     * getHeight() is 0, so position becomes 0 until the first measure moves it to the bottom.
     */
    public void setProgress(float percentage) {
    	if(percentage < 0 || percentage > 1) {
    		throw new RuntimeException("progress must be [0,1]");
    	}
    	position = (int) ((1-percentage) * getHeight());
    	invalidate();
    }
    
}
