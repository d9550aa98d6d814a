/*
 * Animates water rising from the bottom: each frame the filled area grows by a 25th of the height
 * until it covers the view, and two wave bitmaps are stretched into it. Each bitmap is drawn
 * through a half-width source window that slides back and forth 5 px per frame, giving the wave
 * motion. The first onDraw starts a Handler loop that invalidates every 40 ms. Detaching stops the
 * loop and recycles the bitmaps, and the next onDraw decodes them again and restarts the loop.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.util.BitmapUtil;

public class WaveView extends View {
	/**
	 * Filled height in pixels, measured up from the bottom.
	 */
	private int fillLevel;
	
	/**
	 * Left edge of the front bitmap's source window.
	 */
	private int frontOffset;
	
	private boolean scrollingLeft;
	private boolean frontMovingRight;
	
	Bitmap waterBackBitmap;
	Bitmap waterFrontBitmap;

	private boolean animating = false;

	private int backOffset = 0;
	
	private Handler handler = new Handler();
	
	int waveHeight;
	
	public WaveView(Context context) {
		this(context, null);
	}
	
	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		waveHeight = (int) context.getResources().getDimension(R.dimen.wave_height);
	}

	private Rect nextBackRect() {
		
		// 0 means no frame yet, so the window starts at the right end.
		if(backOffset == 0) {	backOffset = waterBackBitmap.getWidth(); }
		
		// E.g. a 400 px wide bitmap gives a 200 px window whose right edge swings between 200 and
		// 400.
		int offset = waterBackBitmap.getWidth() / 2;
		
		if (backOffset <= offset) {
			backOffset += 5;	scrollingLeft = false;
		} else if (backOffset >= waterBackBitmap.getWidth()) {
			backOffset -= 5;	scrollingLeft = true;
		} else if (scrollingLeft) {	backOffset -= 5;
		} else {	backOffset += 5;
		}
	
		return new Rect(backOffset - offset, 0, backOffset, waterBackBitmap.getHeight());
	}

	private Rect nextFrontRect() {
		// Both bitmaps are decoded at width × waveHeight, so the back bitmap's width serves for
		// the front one too.
		int offset = waterBackBitmap.getWidth() / 2;
		
		// The front window's left edge bounces between about 5 and half the width minus 5.
		if(frontOffset <= 5) {
			frontOffset += 5;
			frontMovingRight = true;
		} else if(frontOffset >= (offset - 5)) {
			frontOffset -= 5;
			frontMovingRight = false;
		} else if(frontMovingRight) {
			frontOffset += 5;
		} else {
			frontOffset -= 5;
		}
		
		return new Rect(frontOffset, 0, frontOffset + offset, waterBackBitmap.getHeight());
	}

	private Rect getDestRect() {
		int height = getHeight();
		int width = getWidth();
		
		// E.g. a 500 px view grows 20 px per frame and is full after 25 frames, about 1 s at 40
		// ms; below 25 px the step is 0.
		fillLevel += getHeight() / 25;
		
		if (fillLevel >= height) {
			fillLevel = height;
		}
		
		return 	new Rect(0, height - fillLevel, getWidth(), height);
	}
	
	@Override
	protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
		
			// Stops the self-reposting invalidate loop; animating = false lets the next onDraw
			// start it again.
			handler.removeCallbacksAndMessages(null);
			animating = false;
			
			// Bitmaps are recycled and the fields cleared, so onDraw decodes them again
			// after a reattach.
			BitmapUtil.recycleBitmap(waterBackBitmap);
			BitmapUtil.recycleBitmap(waterFrontBitmap);
			waterBackBitmap = null;
			waterFrontBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		
		if(waterBackBitmap == null) {
			waterBackBitmap = BitmapUtil.decodeResourceScaled(getResources(), R.drawable.yacht_water_two, width, waveHeight);
		}
		
		if(waterFrontBitmap == null) {
			waterFrontBitmap = BitmapUtil.decodeResourceScaled(getResources(), R.drawable.yacht_water_one, width, waveHeight);
		}
		
		//Compute destination rectangle
		Rect destRect = getDestRect();
		//Compute source rectangle for clipping
		Rect sourceRect = nextBackRect();
		
		canvas.drawBitmap(waterBackBitmap, sourceRect, destRect, null);
		
		sourceRect = nextFrontRect();
		
		canvas.drawBitmap(waterFrontBitmap, sourceRect, destRect, null);

		// Prepare animation effect
		if (!animating) {
			animating = true;
			// The Runnable reposts itself after each invalidate, so only the removal on detach
			// ends the loop.
			handler.post(new Runnable() {
				@Override
				public void run() {
					invalidate();
					handler.postDelayed(this, 40);
				}
			});
		}

		super.onDraw(canvas);
	}
}
