/*
 * Shows a swipeable guide of three full-screen images, records a saved boolean flag when created,
 * and moves on to LogoActivity from a start button. Changing the page widens the indicator for the
 * current page and shows the start button only on the last page. The inner adapter decodes each
 * image scaled to the screen size and recycles its bitmap when the page is removed.
 */
package com.ralvavio.ulala.activity.entrance;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.BitmapUtil;

public class GuidanceActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * The page count comes from this array, while onPageSelected treats index 2 as the last page.
	 * Both must change together.
	 */
	private static final int[] guidanceImages = new int[] {R.drawable.guidance_01,
			R.drawable.guidance_02, R.drawable.guidance_03 };
	
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private View startButton;

	private void bindViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);
		startButton = findViewById(R.id.btn_start);
		// Clicks go to this activity's onClick, which calls the BaseActivity handler first.
		startButton.setOnClickListener(this);

		GuidePagerAdapter adapter = new GuidePagerAdapter(this);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Every indicator is reset to the normal width and only the selected one gets the other
		// width. For example, selecting page 1 of three gives child 1 guidance_indicator_width_s
		// and children 0 and 2 guidance_indicator_width.
		for (int i = 0, size = indicatorLayout.getChildCount(); i < size; i++) {
			View v = indicatorLayout.getChildAt(i);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.width = (int) getResources().getDimension(R.dimen.guidance_indicator_width);
			if (i == index) {
				lp.width = (int) getResources().getDimension(R.dimen.guidance_indicator_width_s);
			}
			v.setLayoutParams(lp);
		}

		if (index == 2) {
			startButton.setVisibility(View.VISIBLE);
		} else {
			startButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		// Leaving the guide opens LogoActivity and finishes this screen, so back does not come
		// back here.
		case R.id.btn_start:
			startActivity(new Intent(this, LogoActivity.class));
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_guidance);
		
		bindViews();


        // 保存使用引导界面的标志
        AppUtils.saveBoolean(this, "guidance_32", true);
	}
	
	private class GuidePagerAdapter extends PagerAdapter {

		private Context mContext; 
		private Resources resources;

        private int imageWidth;
        private int imageHeight;

		public GuidePagerAdapter(Context context) {
			mContext = context;
			resources = mContext.getResources();

            // The screen size is read once and is used as the decode target for every page.
            imageWidth = resources.getDisplayMetrics().widthPixels;
            imageHeight = resources.getDisplayMetrics().heightPixels;
		}
	
		@Override
		public int getCount() {
			return guidanceImages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GuidanceActivity.this);

            Bitmap bitmap = BitmapUtil.decodeResourceScaled(resources, guidanceImages[position], imageWidth, imageHeight);

            imageView.setImageBitmap(bitmap);
            // FIT_XY stretches the decoded bitmap to fill the page and does not keep its aspect
            // ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(imageView);
			return imageView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages that are not ImageViews are neither recycled nor removed.
            if (object instanceof ImageView) {
                Drawable drawable = ((ImageView)object).getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                    // The check keeps a bitmap that was already recycled from being recycled
                    // again. A page rebuilt later by instantiateItem decodes a new bitmap.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                container.removeView((View) object);
            }

		}
	}
	
}
