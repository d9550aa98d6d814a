package com.ralvavio.ulala.fragment;

import com.ralvavio.ulala.activity.BaseFragment;

/**
 * Base for fragments that throttle their own refreshes; shouldRefresh holds the timing state per
 * fragment instance.
 */
public abstract class TimedFragment extends BaseFragment
{
    private boolean started = false;

    private long lastRefreshTime = 0L;

    protected abstract void loadData();

    public void onRefresh() {
    }

    // Allows a refresh at most once every 30 seconds
    public boolean shouldRefresh() {
        long currentTime = System.currentTimeMillis();
        // Whole seconds since the last accepted refresh, truncated; e.g. 30999 ms gives 30, which
        // is still refused.
        int period = (int)((currentTime - lastRefreshTime) / 1000L);

        // The first call always passes because the time starts at 0. After that, more than 30
        // whole seconds are needed, so 31 s or later.
        if (lastRefreshTime == 0L || period > 30) {
            // The time is recorded only when the refresh is allowed, so refused calls don't push
            // the window back.
            lastRefreshTime = currentTime;
            return true;
        }

        return false;
    }

    public long getLastRefreshTime() {
        return this.lastRefreshTime;
    }

    // Called each time the fragment is started, has its view and is the page shown to the user.
    public void onVisible() {
    }

    private void checkVisible() {
        if (started && getView() != null && getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        checkVisible();
    }

    @Override
    public void onStop() {
        started = false;
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkVisible();
    }
}
