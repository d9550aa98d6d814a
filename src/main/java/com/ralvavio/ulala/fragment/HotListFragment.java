/*
 * Shows the hot list of live rooms in a RecyclerView with an ad banner header. It pages more rooms
 * in as the user scrolls to the bottom, and reloads from page 1 on pull-to-refresh, on resume and
 * when onVisible allows. loadRooms always requests page 1 and loadNextPage requests the page after
 * the current one. Both replies go through onRoomsLoaded, which keeps page, pageCount and the
 * loading flag in step and either replaces or extends the shared rooms list. The language filter
 * is read from preferences in onCreateView before bindViews starts the first load, and requests
 * are sent only while the context set in onAttach is non-null.
 */
package com.ralvavio.ulala.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.activity.WebActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.LiveRoomList;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * 热门列表
 */
public class HotListFragment extends TimedFragment implements SwipeRefreshLayout.OnRefreshListener,

        View.OnClickListener {


    private RecyclerView recyclerView;
    private LiveListAdapter adapter;

    /**
     * Total pages reported by the last reply handled in onRoomsLoaded. Scroll paging stops once
     * page reaches it.
     */
    private int pageCount;
    private View rootView;
    private AppBarLayout appBar;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private ImageView systemMsgIcon;
    private View emptyView;
    /**
     * Set in onAttach. loadRooms and loadNextPage send nothing while it is null, and bindViews
     * reads the ad table through it.
     */
    private Context context = null;
    /**
     * The rows handed to the adapter. A page-1 reply clears it and later pages append to it.
     */
    private List<RoomInfo> rooms = new ArrayList<>();

    //分页页码
    private int page = 0;

    //最后一个可见条目在列表中的位置
    private int lastVisiblePosition;

    /**
     * Loads the next page when scrolling stops with the last position visible. Example: with 12
     * positions, a stop at lastVisiblePosition 11 with page 2 and pageCount 3 requests page 3;
     * with pageCount 2 nothing is requested.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 正在加载下一页时不处理
            if (!loading ){
                // Counts the positions of the adapter attached to the view, which is the animation
                // wrapper around the list adapter.
                int itemCount = recyclerView.getAdapter().getItemCount();
                // 判断是否已经滚动到了最底部
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == itemCount-1 ) {
                    //判断是否是最后一页
                    if(page >= pageCount) {
                        return;
                    }

                    loadNextPage(language);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        }


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Updated on every scroll step, so onScrollStateChanged can compare it once scrolling
            // stops.
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * This flag is set by loadNextPage and cleared when its reply or error arrives. It prevents a
     * second request for the same page.
     */
    private boolean loading = false;
    private String language="";

    public HotListFragment() {
    }

    private void bindViews(View rootView) {
        appBar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.hot_list);
        // Doubles the system touch slop, so a drag must travel twice as far before the list starts
        // scrolling.
        recyclerView.setScrollingTouchSlop(ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        adapter = new LiveListAdapter(getActivity(), rooms);
        // The header is every Advertise row in the local database, read through the context set in
        // onAttach. The header holder builds the banner from it.
        adapter.setHeader(AppUtils.getDaoSession(context).getAdvertiseDao().loadAll());
        // The footer is set here, so loadNextPage can show it while a page loads and onRoomsLoaded
        // can hide it.
        adapter.setFooter("");
        com.ralvavio.ulala.view.ScaleInAnimationAdapter animAdapter = new com.ralvavio.ulala.view.ScaleInAnimationAdapter(adapter);
        recyclerView.setAdapter(animAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addItemDecoration(new DividerItemDecoration(0, 0, 0, (int) getResources().getDimension(R.dimen.margin_text_line_img)));
        recyclerView.setHasFixedSize(true);
        systemMsgIcon = (ImageView) rootView.findViewById(R.id.msg);
        // The message icon switches to its unread variant when the user has system messages.
        // onVisible repeats this check and onClick resets it.
        if (AppUtils.getUserInfo(getContext()).getSystemMessage() > 0) {
            systemMsgIcon.setImageResource(R.drawable.ic_sys_msg_in);
        }
        systemMsgIcon.setOnClickListener(this);
        ImageView top20Icon = (ImageView) rootView.findViewById(R.id.iv_top20);
        top20Icon.setOnClickListener(this);
        this.emptyView = rootView.findViewById(R.id.nodata);
        // Starts the first page-1 load. On first creation, onResume follows and sends another
        // page-1 request through onRefresh.
        loadData();

        // Above KitKat the status bar placeholder is made visible, and any exception from this is
        // swallowed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
               rootView.findViewById(R.id.status_bar_holder).setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }
    }

    private void onRoomsLoaded(LiveRoomList liveRoomList) {
        // Replies that arrive after the fragment is detached are dropped without touching the
        // views.
        if (isDetached()) return;
        // A failed reply to a next-page request keeps the shown rooms. Any other failed reply is
        // turned into an empty first page. The list is then cleared and the empty view is shown.
        if (liveRoomList.getErrCode() != 0) {
                if (loading) {
                    loading = false;
                    page--;
                    adapter.hideFooter();
                    return;
                }
                liveRoomList.setRoomInfo(new ArrayList<RoomInfo>());
                liveRoomList.setPage(1);
        }




        // Example: a page-3 reply sets page to 3, keeps the earlier rooms and appends its own. A
        // page-1 reply clears the list first, so a refresh replaces rows instead of duplicating
        // them.
        loading = false;
        adapter.hideFooter();
        page = liveRoomList.getPage();
        pageCount = liveRoomList.getPageCount();
        if(page==1) {
            rooms.clear();
        }
        rooms.addAll(liveRoomList.getRoomInfo());
        adapter.notifyDataSetChanged();
        if(refreshLayout!=null){
            refreshLayout.setRefreshing(false);
        }
        if(rooms.size()==0){
            setEmptyVisible(true);
        }else{

            setEmptyVisible(false);
        }

        // Scrolls back to the top only for a non-empty first page, so appended pages keep the
        // user's position.
        if (page == 1 && rooms.size() > 0) {
            layoutManager.scrollToPosition(0);
        }

    }

    private void loadRooms(String lang) {
        trackEvent("获取数据", "获得数据");
        if(context!=null) {
            // Always requests page 1, so the reply resets paging through onRoomsLoaded. A network
            // error only stops the refresh spinner and leaves page and rooms unchanged.
            DataService.getInstance(context).getHotList(lang, 1, new ServiceCallback() {
                @Override
                public void onFinished(Object object) {
                    handleRoomList((LiveRoomList) object);
                }

                @Override
                public void onError(RetrofitError error) {
                    super.onError(error);
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }

                ;

                public void handleRoomList(final LiveRoomList liveRoomList) {
                    onRoomsLoaded(liveRoomList);
                    super.onFinished(liveRoomList);
                }
            });
        }
    }

    private void setEmptyVisible(boolean visible){
        if(visible){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

    private void loadNextPage(String lang) {
        // The flag is set and the footer shown before the request, so the scroll listener sends no
        // second request while this one is pending.
        loading = true;
        adapter.showFooter();
        if(context!=null) {
            // page is incremented before the call. Example: page 2 requests page 3, and a network
            // error in onError steps it back to 2.
            DataService.getInstance(context).getHotList(lang, ++page, new ServiceCallback() {
                @Override
                public void onFinished(Object object) {
                    handleRoomList((LiveRoomList) object);
                }

                @Override
                public void onError(RetrofitError error) {
                    super.onError(error);
                    loading = false;
                    page--;
                    adapter.hideFooter();
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }

                ;

                public void handleRoomList(final LiveRoomList liveRoomList) {
                    onRoomsLoaded(liveRoomList);
                    super.onFinished(liveRoomList);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // appBar stays null until bindViews runs, so a refresh before that is skipped.
        if (appBar == null) {
            return;
        }
        loadRooms(language);
        appBar.setExpanded(true);
    }

    @Override
    public void loadData() {
        loadRooms(language);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // shouldRefresh comes from TimedFragment. Only when it allows are the unread icon
        // rechecked and page 1 reloaded.
        if (shouldRefresh()) {
            if (systemMsgIcon != null) {
                if (AppUtils.getUserInfo(getContext()).getSystemMessage() > 0) {
                    systemMsgIcon.setImageResource(R.drawable.ic_sys_msg_in);
                }
            }
            onRefresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        Log.d("HotFragment", "onAttach: ");
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.msg:
                // Opens system messages with the access token as a query parameter, then resets
                // the icon to its read variant.
                WebActivity.start(getContext(), ServerConfig.systemMessageUrl + "?access-token=" + AppUtils.getAccessToken(getContext()), true);
                systemMsgIcon.setImageResource(R.drawable.ic_sys_msg);
                break;
            case R.id.iv_top20:
                // The ranking page opens the same way but with false as the third argument.
                WebActivity.start(getContext(), ServerConfig.rankListUrl + "?access-token=" +
                        AppUtils.getAccessToken(getContext()), false);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("HotFragment", "onCreate: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("HotFragment", "onCreateView: ");
        // The language is re-read on every onCreateView, before the first load. The value "All"
        // maps to an empty string, which means no language filter.
        language = AppUtils.getStringPref(getContext(), "liveLanguage");
        if("All".equals(language)){
            language = "";
        }
        // The view hierarchy is built once. Later calls only re-read the language, which the next
        // load uses.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hot, container, false);
            bindViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d("HotFragment", "onDestroy: ");
        // Exceptions while clearing the recycler view are swallowed, so super.onDestroy still
        // runs.
        try {
            if (recyclerView != null) {
                recyclerView.removeAllViews();
                recyclerView = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.d("HotFragment", "onResume: ");
        // A refresh runs when there is no adapter yet, or when no room was clicked.
        if (adapter == null || !adapter.wasItemClicked()) {
            onRefresh();
        }
        if(adapter!=null){
            // The flag is cleared after the check, so only the first resume after a room or avatar
            // click skips the refresh.
            adapter.setClicked(false);
        }
        super.onResume();
    }


}
