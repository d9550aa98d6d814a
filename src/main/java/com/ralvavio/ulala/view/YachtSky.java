/*
 * Sky backdrop: inflates a layout with a sky image, sets a scaled bitmap into it, starts an
 * inflated animator on the whole layout and spawns twinkling stars. A background thread waits 1 s,
 * then for 5 s sends messages at random gaps under 600 ms. The Handler, bound to the thread that
 * built the view, turns each message into addStar, which adds a randomly sized star near the
 * top-right corner and runs the star animator on it for 1.5 s. Detaching drops pending messages
 * and recycles the sky bitmap.
 */
package com.ralvavio.ulala.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.util.BitmapUtil;

import java.util.Random;

public class YachtSky extends RelativeLayout {
	
	private ImageView skyView;
	
	private Bitmap skyBitmap;

	private Random random;

	/**
	 * Upper bounds, from dimensions, for a star's right margin, top margin and size.
	 */
	private int starRight;
	private int starTop;
	private int starWidth;
	
	public YachtSky(Context context) {
		super(context);
		initView();
	}

	public YachtSky(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		View.inflate(getContext(), R.layout.layout_yacht_sky, this);
		skyView = (ImageView) findViewById(R.id.iv_sky);
		
		Resources res = getResources();
		int width = (int) res.getDimension(R.dimen.cloud_width);
		
		// Scaled to cloud_width wide and 1024 px high.
		skyBitmap =	BitmapUtil.decodeResourceScaled(res, R.drawable.yacht_sky1, width, 1024);
		skyView.setImageBitmap(skyBitmap);

		starRight = (int) res.getDimension(R.dimen.yacht_star_right);
		starTop = (int) res.getDimension(R.dimen.yacht_star_top);
		starWidth = (int) res.getDimension(R.dimen.yacht_star_width);

		Animator scroll = AnimatorInflater.loadAnimator(getContext(), R.animator.yacht_sky);
		// Targets this whole layout rather than the sky image.
		scroll.setTarget(YachtSky.this);
		scroll.start();

		// start star animation
		startStarSpawning();
	}
	
	private void startStarSpawning() {
		if(random == null) { random = new Random(); }

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				long start = System.currentTimeMillis();
				// Each pass sleeps 0 to 599 ms, then asks for one star, so the number of stars
				// varies from run to run.
				while (System.currentTimeMillis() - start < 5000) {
					try {
						Thread.sleep(random.nextInt(600));
						// The view is changed on the Handler's thread in addStar, not on this
						// worker thread.
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void addStar() {
		if(random == null) { random = new Random(); }

		ImageView star = new ImageView(getContext());
		star.setImageResource(R.drawable.yacht_star);

		// Random.nextInt gives 0 to starWidth - 1 and throws unless starWidth is positive; the
		// same holds for the margins below.
		int starSize = random.nextInt(starWidth);

		RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams(starSize, starSize);
		starParams.addRule(ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP);

		int xOffset = random.nextInt(starRight);
		starParams.topMargin = random.nextInt(starTop);
		starParams.rightMargin = xOffset;

		star.setLayoutParams(starParams);
		addView(star);
		
		Animator alphaAnim = AnimatorInflater.loadAnimator(getContext(), R.animator.yacht_star);
		alphaAnim.setTarget(star);
		alphaAnim.setDuration(1500);
		alphaAnim.start();
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning false lets Handler.handleMessage run after this callback as well.
			if(msg.what == 1) addStar();
			return false;
		}
	});

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Removes star messages still queued; the sky bitmap is recycled while the ImageView still
		// holds it.
		handler.removeCallbacksAndMessages(null);
		BitmapUtil.recycleBitmap(skyBitmap);
	}
	
}
