/*
 * Shows received, sent and auction gift lists as three pages of a ViewPager, with a row of tab
 * views kept in step with the pager. A tap on the k-th tab child moves the pager to page k.
 * onPageSelected runs when the page changes by swipe or by tap and marks the matching tab, so the
 * selected tab is the one shown disabled. An intent extra can reveal a red dot view.
 */
package com.ralvavio.ulala.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.fragment.GiftAuctionFragment;
import com.ralvavio.ulala.fragment.GiftReceivedFragment;
import com.ralvavio.ulala.fragment.GiftSentFragment;

import java.util.ArrayList;
import java.util.List;

public class NewGiftActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewGroup tabLayout;
    private ViewPager viewPager;

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Serves a fixed list of fragments by index; the list given at construction sets both the page
     * order and the page count.
     */
    private static class FragmentTabAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        private FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_new);
        setUpTabs();
    }

    private void setUpTabs() {
        tabLayout = (ViewGroup) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(GiftReceivedFragment.newInstance());
        fragments.add(GiftSentFragment.newInstance());
        fragments.add(GiftAuctionFragment.newInstance(1));
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        // Tab children are matched to pages by index, so the layout's tab order must follow the
        // fragment order: received, sent, auction.
        final int tabCount = tabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            tabLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-enables every tab, then disables only the tapped one and moves the pager
                    // to its index.
                    for (int k = 0; k < tabCount; k++) {
                        setViewEnabled(tabLayout.getChildAt(k), true);
                        if (tabLayout.getChildAt(k) == v) {
                            setViewEnabled(v, false);
                            setCurrentPage(k);
                        }
                    }
                }
            });
        }
        if (getIntent().getBooleanExtra("shouldShowDot", false)) {
            findViewById(R.id.red_dot).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the state to the view and its direct children only; deeper descendants are not
     * changed.
     */
    private void setViewEnabled(View v, boolean enabled) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            final int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                child.setEnabled(enabled);
            }
        }
        v.setEnabled(enabled);
    }

    /**
     * Ignores pages outside 0 to count minus one; with three fragments, a tab at index 3 would not
     * move the pager.
     */
    private void setCurrentPage(final int page) {
        if (viewPager == null) {
            return;
        }
        int maxPage = viewPager.getAdapter().getCount() - 1;
        if (page < 0 || page > maxPage) {
            return;
        }
        viewPager.setCurrentItem(page);
    }

    @Override
    public void onPageSelected(int position) {
        final int tabCount = tabLayout.getChildCount();
        // Positions past the last tab are ignored, so the tab states stay as they were.
        if (position < 0 || position > tabCount - 1) {
            return;
        }
        for (int i = 0; i < tabCount; i++) {
            setViewEnabled(tabLayout.getChildAt(i), true);
        }
        setViewEnabled(tabLayout.getChildAt(position), false);
    }
}
