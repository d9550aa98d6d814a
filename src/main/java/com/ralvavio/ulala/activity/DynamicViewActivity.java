/*
 * Full-screen image pager. The "imageUrls" extra holds a JSON array of URL strings, which Gson
 * turns into a list, and the "position" extra picks the first page shown. An inner PagerAdapter
 * creates one zoomable image view per URL on demand and hands the loading to ImageLoader. The
 * static launch helper packs a single URL into that JSON form and sets no position, so pages
 * opened through it start at position 0. Screen start and stop are reported to page tracking from
 * onStart and onStop.
 */
package com.ralvavio.ulala.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.view.ZoomableImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class DynamicViewActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private DynamicViewActivity.ImagePagerAdapter adapter;
    private List<String> imageUrls;
    private int position;
    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson needs the TypeToken to get the element type List<String>. A missing extra yields
        // null, which bindViews checks.
        imageUrls = new Gson().fromJson(getIntent().getStringExtra("imageUrls"), new TypeToken<List<String>>() {
        }.getType());
        position = getIntent().getIntExtra("position", 0);
        setContentView(R.layout.activity_dynamic_view);
        imageLoader = ImageLoader.getInstance();
        bindViews();
    }

    /**
     * 初始化数据
     */
    private void bindViews() {
        trackEvent("动态初始化","动态初始化");
        viewPager = (ViewPager) findViewById(R.id.image_vp);
        // The adapter reads imageUrls.size() in getCount, so it is attached only when the list has
        // entries; otherwise the pager stays empty.
        if (imageUrls != null && imageUrls.size() > 0) {
            adapter = new ImagePagerAdapter(this);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // 设置状态栏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            lp.topMargin = (int) getResources().getDimension(R.dimen.status_bar_size);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                finish();
                break;
            default:
                break;
        }
    }

    public class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public ImagePagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.i("once", "viewpager instantiateItem");
            // The view is inflated with attachToRoot false and added by hand below. The same
            // object is both the page and the key returned to the pager.
            ZoomableImageView imageView = (ZoomableImageView) inflater.inflate(R.layout.view_zoom_dunamic, container, false);
            // Every image is requested at a 480x800 target size.
            imageLoader.displayImage(imageUrls.get(position), imageView,new ImageSize(480,800));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // page key.
            return view == object;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }
    }

    public static void launch(String imageUrl, Activity activity) {
        // Any failure while building or starting the intent is caught and dropped.
        try {
            Intent intent = new Intent(activity, DynamicViewActivity.class);
            List<String> imageUrls = new ArrayList<>();
            imageUrls.add(imageUrl);
            // The URL is written as a one-element JSON array, e.g. ["u"], which is the form
            // onCreate parses.
            intent.putExtra("imageUrls", new Gson().toJson(imageUrls));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }


    @Override
    protected void onStart() {
        // Exceptions from both super.onStart and the tracking call are swallowed, so tracking
        // cannot interrupt screen start.
        try {
            super.onStart();
            trackScreenStart();
        } catch (Exception e) {

        }

    }

    private void trackScreenStart() {
        try {
            this.trackPageStart(this,"动态画面");
        } catch (Exception e) {
        }
    }
    @Override
    protected void onStop() {
        // The same swallowing applies on stop, around super.onStop and the end-of-page tracking.
        try {
            super.onStop();
            trackScreenEnd();
        } catch (Exception e) {

        }
    }

    private void trackScreenEnd() {
        try {
            this.trackPageEnd(this,"动态画面");
        } catch (Exception e) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
