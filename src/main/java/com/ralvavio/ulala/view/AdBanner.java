/*
 * A RelativeLayout that shows ads as an endless, self-advancing image carousel, with a row of dots
 * at the bottom right marking the current ad. setData copies the ads, sets up the ViewPager
 * adapter, jumps to a page far from index zero, builds one dot per ad and starts auto-scroll. A
 * Handler runs autoScrollTask every five seconds to advance one page, and each page change updates
 * the dots and restarts that wait. Attaching to a window starts the scrolling and detaching stops
 * it. Taps on an image are passed to the OnAdItemClickListener.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.database.Advertise;
import com.ralvavio.ulala.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdBanner extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    /**
     * Shared by the adapter, the dots and onPageSelected, which all reduce page positions modulo
     * its size, so it must hold at least one ad once an adapter is set.
     */
    private List<Advertise> ads = new ArrayList();
    private BannerAdapter adapter;
    private LinearLayout dotsLayout;
    private Context context;
    private int dotSize;
    private Resources resources;
    private AdBanner.OnAdItemClickListener listener;
    private Handler handler = new Handler();
    /**
     * Moves one page forward with smooth scrolling and re-posts itself for 5000 ms later, so once
     * posted it repeats until removeCallbacks takes it off the handler.
     */
    private Runnable autoScrollTask = new Runnable() {
        public void run() {
            int currentItem = AdBanner.this.viewPager.getCurrentItem();
            AdBanner.this.viewPager.setCurrentItem(currentItem + 1, true);
            AdBanner.this.handler.postDelayed(this, 5000L);
        }
    };

    public AdBanner(Context context) {
        super(context);
        this.context = context;
        this.resources = context.getResources();
        this.initViews();
    }

    public AdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.resources = context.getResources();
        this.initViews();
    }

    public AdBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.resources = context.getResources();
        this.initViews();
    }

    private void initViews() {
        this.dotSize = (int)this.context.getResources().getDimension(R.dimen.banner_dot_width);
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.viewPager = new ViewPager(this.context);
        this.viewPager.setLayoutParams(pagerParams);
        this.viewPager.addOnPageChangeListener(this);
        // Keeps up to three pages alive on each side of the current one, so at most seven image
        // views exist at once.
        this.viewPager.setOffscreenPageLimit(3);
        this.dotsLayout = new LinearLayout(this.context);
        RelativeLayout.LayoutParams dotsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dots sit in a row at the bottom right.
        dotsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.dotsLayout.setLayoutParams(dotsParams);
        this.dotsLayout.setGravity(Gravity.END);
        this.dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The right padding is three dot widths and the bottom padding is two, which keeps the
        // dots off the corner.
        this.dotsLayout.setPadding(0, 0, this.dotSize * 3, this.dotSize * 2);
        this.addView(this.viewPager);
        this.addView(this.dotsLayout);
        this.measure(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
    }

    /**
     * Rebuilds the indicator with one dot per ad. Every dot shares the same LayoutParams, with
     * half a dot of margin on each side, so neighbouring dots are one dot width apart.
     */
    private void populateDots() {
        this.dotsLayout.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.dotSize, this.dotSize);

        for(int i = 0; i < this.ads.size(); ++i) {
            TextView dot = new TextView(this.getContext());
            lp.leftMargin = this.dotSize / 2;
            lp.rightMargin = this.dotSize / 2;
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(R.drawable.banner_dot);
            dot.setEnabled(true);
            this.dotsLayout.addView(dot);
        }

    }

    /**
     * Needs at least two ads. Removing the pending task before posting leaves at most one
     * scheduled, even though setData, onPageSelected and onAttachedToWindow all call this. Each
     * page change therefore restarts the 5 s wait: a swipe at 4 s pushes the next automatic step
     * to 5 s after the swipe.
     */
    private void startAutoScroll() {
        if(this.ads != null && this.ads.size() >= 2) {
            this.handler.removeCallbacks(this.autoScrollTask);
            this.handler.postDelayed(this.autoScrollTask, 5000L);
        }

    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        // Maps the pager position to an ad index. With 3 ads, position 98302 gives 98302 % 3 = 1,
        // the second dot.
        int dotIndex = position % this.ads.size();
        int count = this.dotsLayout.getChildCount();

        // The dot of the current page is shown disabled, all others enabled.
        for(int i = 0; i < count; ++i) {
            this.dotsLayout.getChildAt(i).setEnabled(true);
            if(dotIndex == i) {
                this.dotsLayout.getChildAt(i).setEnabled(false);
            }
        }

        this.startAutoScroll();
    }

    public void onPageScrollStateChanged(int position) {
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.startAutoScroll();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.handler.removeCallbacks(this.autoScrollTask);
    }

    /**
     * The width is always the screen width, whatever the parent allows. The height comes from the
     * spec only in EXACTLY mode and is otherwise 100 dp, converted by AppUtils.dpToPx. Children
     * are then measured exactly at this size.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = this.getContext().getResources().getDisplayMetrics().widthPixels;
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY?MeasureSpec.getSize(heightMeasureSpec):AppUtils.dpToPx(this.getContext(), 100.0F);
        this.setMeasuredDimension(width, height);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setData(List<Advertise> ads) {
        if(ads != null && ads.size() != 0) {
            // The caller's list is copied, so a later setData leaves the list passed in here
            // untouched. Null or empty input is ignored and the previous ads stay.
            this.ads.clear();
            this.ads = new ArrayList(ads);
            if(this.adapter == null) {
                this.adapter = this.new BannerAdapter();
            }

            // Setting the adapter again makes the pager drop its current pages and build new ones
            // from the new list.
            this.viewPager.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
            // Start far from the first page so the banner can be scrolled in both directions.
            int middle = this.ads.size() * 32767;
            // With 3 ads, middle is 98301 and the pager opens on page 98302, which shows
            // ads.get(98302 % 3), the ad at index 1.
            this.viewPager.setCurrentItem(middle + 1);
            this.populateDots();
            this.startAutoScroll();
        }
    }

    public void setOnAdItemClickListener(AdBanner.OnAdItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the Advertise behind the tapped image. The listener is read when the tap happens, so a
     * listener set later also applies to pages already created.
     */
    public interface OnAdItemClickListener {
        void onAdClick(Advertise ad);
    }

    /**
     * The adapter reports Integer.MAX_VALUE pages, and every page index is reduced modulo
     * ads.size().
     */
    private class BannerAdapter extends android.support.v4.view.PagerAdapter implements OnClickListener {
        private BannerAdapter() {
        }

        /**
         * Gives an effectively endless page range; instantiateItem folds every position back onto
         * the ad list.
         */
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        /**
         * Makes a fresh ImageView for each page. The image loads asynchronously from the resized
         * cover URL, with default_banner shown while loading and on failure, and is cached in
         * memory and on disk. RGB_565 stores each pixel in half the memory ARGB_8888 needs. An
         * exception while starting the load is swallowed, so the page is still added and returned.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            final Advertise ad = (Advertise) AdBanner.this.ads.get(position % AdBanner.this.ads.size());
            ImageView imageView = new ImageView(AdBanner.this.context);
            AdBanner.this.getMeasuredWidth();

            try {
                DisplayImageOptions options = (new DisplayImageOptions.Builder()).showImageOnLoading(R.drawable.default_banner).showImageOnFail(R.drawable.default_banner).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader.getInstance().displayImage(AppUtils.resizeImageUrlBySize(ad.getCover_img(), AppUtils.ImageSize2.FULL_SCREEN), imageView, options);
            } catch (Exception e) {
            }

            imageView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if(AdBanner.this.listener != null) {
                        AdBanner.this.listener.onAdClick(ad);
                    }

                }
            });
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_XY stretches the image to the page size, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            return imageView;
        }

        /**
         * The object is the ImageView that instantiateItem returned, which is also why
         * isViewFromObject can compare by identity.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        public boolean isViewFromObject(View v, Object o) {
            return o == v;
        }

        public void onClick(View v) {
        }
    }
}
