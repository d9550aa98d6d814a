/*
 * Shows the explore screen: a scrollable column of group views built from data fetched for the
 * current longitude and latitude. The data is reloaded on pull-to-refresh, on becoming visible
 * when shouldRefresh allows, and on every location change. onCreateView inflates the layout once
 * and keeps it in rootView, so initViews runs only on first creation and later calls reuse the
 * same views. loadData drives the refresh spinner and replaces every child of container with one
 * ExploreGroupView per group. Each group view reports taps back through the ExploreListener
 * methods here, while taps on the search field and add button open other screens.
 */
package com.ralvavio.ulala.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.activity.CelebrityActivity;
import com.ralvavio.ulala.activity.LiveCategoryActivity;
import com.ralvavio.ulala.activity.SearchActivity;
import com.ralvavio.ulala.activity.WebActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ExplorGroupData;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.model.ExplorGroup;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.ExploreGroupView;
import com.ralvavio.ulala.view.MyNestedScrollView;

import retrofit.RetrofitError;

public class ExplorFragment extends TimedFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, ExploreGroupView.ExploreListener {
    /**
     * Inflated layout kept across onCreateView calls, so views and listeners are set up only once.
     */
    private View rootView;
    private ViewGroup container;
    /**
     * Sent with each explore request; as a double field it is 0.0 until onLocationChanged sets it.
     */
    private double longitude;
    private double latitude;
    /**
     * Bottom margin in pixels for each group view, read from a dimension resource in initViews.
     */
    private int itemMargin;
    private SwipeRefreshLayout swipeRefresh;

    private MyNestedScrollView scrollView;
    private AppBarLayout appBar;

    public ExplorFragment() {
        // Required empty public constructor
    }

    private void initViews() {
        itemMargin = (int) getContext().getResources().getDimension(R.dimen.margin_items_block_celebrity);
        container = (ViewGroup) rootView.findViewById(R.id.container);
        scrollView = (MyNestedScrollView) rootView.findViewById(R.id.scrollView);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);
        appBar = (AppBarLayout) rootView.findViewById(R.id.appbar);

        // The status bar placeholder is made visible only on API levels above KitKat; on KitKat
        // and below it keeps the visibility set in the layout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            rootView.findViewById(R.id.status_bar_holder).setVisibility(View.VISIBLE);
        }
        View editSearch = rootView.findViewById(R.id.edit_search);
        View btnAdd = rootView.findViewById(R.id.btn_add);
        editSearch.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Both views are set only by initViews, so a refresh before onCreateView has run is
        // ignored.
        if (appBar != null && container != null) {
            loadData();
            appBar.setExpanded(true);
        }
    }

    @Override
    public void onLanguageSelected(int language, String languageName) {
        LiveCategoryActivity.launch(getContext(), language, languageName, languageName);
    }

    @Override
    public void onRoomSelected(RoomInfo roomInfo) {
        AppUtils.getIntPref(UApp.getInstance(), "pullSdk");
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).openRoom(roomInfo);
        }
    }

    @Override
    public void onTagMoreClick(int tag, String title) {
        // Tags 3 and 4 open the celebrity screen with the tag and title as extras; any other tag
        // goes to the category screen in the slot where onLanguageSelected passes a language, with
        // an empty string as the name.
        if (tag == 3 || tag == 4) {
            Intent intent = new Intent(getContext(), CelebrityActivity.class);
            intent.putExtra("tagName", title);
            intent.putExtra("tag", tag);
            startActivity(intent);
        } else {
            LiveCategoryActivity.launch(getContext(), tag, "", title);
        }
    }

    @Override
    protected void loadData() {
        // The spinner started here is stopped in every callback branch below, including when the
        // fragment is no longer added.
        swipeRefresh.setRefreshing(true);

        // Coordinates become strings by concatenation, so 0.0 is sent as "0.0". The callback's
        // onFinished casts the result and forwards it to onExploreLoaded.
        DataService.getInstance(UApp.getInstance()).getExploreData(longitude + "", latitude + "", new ServiceCallback() {
            public void onExploreLoaded(ExplorGroupData exporGroupData) {
                // Once the fragment is not added, getContext can return null, so only the spinner
                // is stopped and the result is dropped.
                if (!isAdded()) {
                    swipeRefresh.setRefreshing(false);
                    return;
                }

                super.onFinished(exporGroupData);
                // A nonzero error code keeps the groups already on screen and shows the server's
                // message as a toast.
                if (exporGroupData.getErrCode() != 0) {
                    swipeRefresh.setRefreshing(false);
                    ToastHelper.showToast(getContext(), exporGroupData.getErrMsg());
                } else {
                    // Old groups are removed first, so a refresh replaces the column instead of
                    // appending to it.
                    if (container.getChildCount() > 0) {
                        container.removeAllViews();
                    }
                    for (ExplorGroup group : exporGroupData.getExporList()) {
                        ExploreGroupView groupView = new ExploreGroupView(getContext(), group, ExplorFragment.this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.bottomMargin = itemMargin;
                        groupView.setLayoutParams(layoutParams);
                        container.addView(groupView);
                    }
                    // After a rebuild the view returns to the top, since the new content may be
                    // shorter than the old scroll offset.
                    scrollView.scrollTo(0, 0);
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onError(RetrofitError retrofitError) {
                super.onError(retrofitError);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFinished(Object obj) {
                // Casts the result; a result of any other type would throw ClassCastException
                // here.
                onExploreLoaded((ExplorGroupData) obj);
            }

        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        long lastTime = getLastRefreshTime();
        // lastTime is read before onRefresh so that location updates start only when no refresh
        // has happened yet.
        if (appBar != null && container != null && shouldRefresh()) {
            if (lastTime == 0) startLocationUpdates();
            onRefresh();
        }
    }

    @Override
    public void onAttach(final Context context) {
        Log.d("ExplorFragment", "onAttach: ");
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_search:
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;
            case R.id.btn_add:
                // The language parameter is an empty string when the host activity is not a
                // BaseActivity.
                String languageStr = ((getActivity() instanceof BaseActivity))
                        ? ((BaseActivity) getActivity()).getLocaleLanguage() : "";
                // The invite page URL carries the access token and the language as query
                // parameters.
                String url = ServerConfig.inviteFriendUrl + "?access-token="
                        + AppUtils.getAccessToken(getContext()) + "&lang=" + languageStr;
                WebActivity.start(getContext(), url, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ExplorFragment", "onCreate: ");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("ExplorFragment", "onCreateView: ");
        // Inflation and initViews happen only on the first call; later calls return the same view
        // with its listeners still set.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_explor, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d("ExplorFragment", "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d("ExplorFragment", "onDetach: ");
        super.onDetach();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Every location update stores the new coordinates and triggers one explore request with
        // them.
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        loadData();
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
