/*
 * Shows three mission lists as swipeable pages under a tab strip. initPager, run from onCreate
 * after the layout is set, fills the three-slot fragment array and hands it to a pager adapter. It
 * then links pager and tabs both ways: a swipe moves the selected tab through the library
 * listener, and a tab selection moves the pager and asks that page's fragment to refresh.
 */
package com.ralvavio.ulala.activity.me;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.activity.BaseFragment;
import com.ralvavio.ulala.fragment.DailyMissionFragment;
import com.ralvavio.ulala.fragment.MissionMonthlyFragment;
import com.ralvavio.ulala.fragment.MissionOnceFragment;
import com.ralvavio.ulala.util.MathUtil;

public class MissionActivity extends BaseActivity
        implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Filled once by initPager; the adapter and onTabSelected both index into it, so slot order is
     * page order.
     */
    private Fragment[] fragments = new Fragment[3];

    private void initPager() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        fragments[0] = new DailyMissionFragment();
        fragments[1] = new MissionOnceFragment();
        fragments[2] = new MissionMonthlyFragment();

        FragmentManager fm = getSupportFragmentManager();
        viewPager.setAdapter(new TabPagerAdapter(fm));
        // Keeps the tab strip in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        try {
            // The tab position goes through MathUtil.clamp with bounds 0 and the array length
            // before it is used as an index. Any exception in this block, including from the
            // BaseFragment cast or from refresh, is caught and dropped, so a failed selection
            // leaves the screen running.
            int index = MathUtil.clamp(tab.getPosition(), 0, fragments.length);
            viewPager.setCurrentItem(index);
            ((BaseFragment)fragments[index]).refresh();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // nothing to do
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // nothing to do
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission);
        initPager();
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Uses the same clamp as onTabSelected and returns the instances made in initPager,
            // not new ones on each call.
            int index = MathUtil.clamp(position, 0, getCount());
            // Return fragment
            return fragments[index];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

    }
}
