/*
 * Shows one tag's live rooms in a two-column grid with a banner header, and pages more rooms in as
 * the user scrolls to the end. Page 1 is loaded from onCreate, by pull-to-refresh and on every
 * location update, and each of these loads replaces the list, while loadMoreRooms appends the next
 * page. Both paths end in showRoomList, which updates the shared page, pageCount and loading
 * fields that the scroll listener checks before it asks for more. Latitude and longitude start at
 * 0.0 and are sent with every room request until a location arrives.
 */
package com.ralvavio.ulala.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.adapter.LiveListAdapter;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.LiveRoomList;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.model.AdList;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.view.AdBanner;
import com.ralvavio.ulala.view.GridSpanSizeLookup;
import com.ralvavio.ulala.view.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class LiveCategoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LiveListAdapter.OnRoomItemClickListener {
    private RecyclerView recyclerView;
    /**
     * Tag id from the launch intent, 0 if the extra is absent; it is sent with both the room
     * requests and the banner request.
     */
    private int tag;
    private SwipeRefreshLayout swipeRefresh;
    private View noDataView;
    private GridLayoutManager layoutManager;
    private int itemMargin;
    private double latitude;
    private double longitude;
    private String language = "";
    private String tagName = "";
    private LiveListAdapter adapter;
    private List<RoomInfo> roomList = new ArrayList<>();
    /**
     * Last page shown; loadMoreRooms pre-increments it for its request and rolls it back if that
     * request fails.
     */
    private int page = 0;
    /**
     * Total pages reported by the last response; paging stops once page reaches it.
     */
    private int pageCount;
    /**
     * True while a next-page request is in flight, so the scroll listener does not start a second
     * one.
     */
    private boolean loading = false;
    /**
     * Refreshed on every scroll from the layout manager; it is RecyclerView.NO_POSITION (-1) when
     * no item is fully visible.
     */
    private int lastVisiblePosition = 0;

    /**
     * Puts the three extras that onCreate reads back, so the keys here must match the keys there.
     */
    public static void launch(Context context, int tag, String language, String tagName) {
        Intent intent = new Intent(context, LiveCategoryActivity.class);
        intent.putExtra("extra_tag", tag);
        intent.putExtra("extra_language", language);
        intent.putExtra("extra_tag_name", tagName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        Intent intent = getIntent();
        // A missing tag falls back to 0, and the missing string extras give null.
        tag = intent.getIntExtra("extra_tag", 0);
        language = intent.getStringExtra("extra_language");
        tagName = intent.getStringExtra("extra_tag_name");

        setUpScreen();

        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(tagName);

        startLocationUpdates();
    }

    /**
     * Merges a server response into roomList. A non-zero error code is turned into an empty page
     * 1, so the list is cleared and the no-data view appears. A page-1 response replaces the list
     * and later pages append: with 10 rooms shown, a page-2 response of 10 leaves 20. It also
     * clears loading and stops the refresh spinner for both load paths.
     */
    private void showRoomList(LiveRoomList liveRoomList) {
        if (liveRoomList.getErrCode() != 0) {
            liveRoomList.setRoomInfo(new ArrayList<RoomInfo>());
            liveRoomList.setPage(1);
        }
        loading = false;
        adapter.hideFooter();

        // page and pageCount are taken from the response rather than from the request, so the
        // scroll listener's end check uses the server's numbers.
        page = liveRoomList.getPage();
        pageCount = liveRoomList.getPageCount();

        if (page == 1) {
            roomList.clear();
        }
        adapter.hideFooter();

        roomList.addAll(liveRoomList.getRoomInfo());
        adapter.setItems(roomList);
        adapter.notifyDataSetChanged();

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }

        if (roomList.size() == 0) {
            setNoDataVisible(true);
        } else {
            setNoDataVisible(false);
        }

    }

    /**
     * The ad list becomes the adapter's header, and notifyDataSetChanged redraws the grid so the
     * header row shows.
     */
    private void showAds(AdList adList) {
        new AdBanner(this).setData(adList.getAdList());
        adapter.setHeader(adList.getAdList());
        adapter.notifyDataSetChanged();
    }

    private void setNoDataVisible(boolean visible) {
        if (visible) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    private void setUpScreen() {

        // Margin in pixels for the item decoration below; the int cast drops any fraction.
        itemMargin = (int) getResources().getDimension(R.dimen.margin_items_block);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);

        noDataView = findViewById(R.id.nodata);

        // These requests run before setUpRoomList creates the adapter. They rely on the callbacks
        // arriving asynchronously, after the adapter exists.
        loadRooms();

        loadBanners();

        setupStatusBar();

        setUpRoomList();
    }

    private void setUpRoomList() {

        recyclerView = (RecyclerView) findViewById(R.id.hot_list);

        adapter = new LiveListAdapter(this, tag, this);
        // The footer starts out shown with empty text, and the first response or error hides it.
        adapter.setFooterText("");
        adapter.showFooter();

        recyclerView.setHasFixedSize(true);

        // Two columns, with the span of each position decided by GridSpanSizeLookup, which is
        // given both the adapter and the layout manager.
        layoutManager = new GridLayoutManager(this, 2);
        GridSpanSizeLookup spanSizeLookup = new GridSpanSizeLookup(adapter, layoutManager);
        layoutManager.setSpanSizeLookup(spanSizeLookup);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.addItemDecoration(
                new RecyclerView.ItemDecoration() {
                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        super.onDraw(c, parent, state);
                    }


                    // Position 0 gets no offsets. Every later item gets a top margin; odd
                    // positions also get left and right margins, even ones only a right margin.
                    // For example, position 1 gets top, left and right of itemMargin, and position
                    // 2 gets top and right only.
                    @Override
                    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                        if (itemPosition > 0) {
                            outRect.top = itemMargin;
                            if (itemPosition % 2 != 0) {
                                outRect.left = itemMargin;
                                outRect.right = itemMargin;
                            } else {
                                outRect.left = 0;
                                outRect.right = itemMargin;
                            }
                        }
                    }

                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // The library default here forwards to the position-based overload above
                        // with the view's layout position, and that overload is what applies the
                        // margins.
                        super.getItemOffsets(outRect, view, parent, state);
                    }
                }
        );
    }

    private void setupStatusBar() {
        View statusBar = findViewById(R.id.status_bar_holder);

        // The check is strictly above KitKat, so on API 19 itself the holder is hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.VISIBLE);
        } else {
            statusBar.setVisibility(View.GONE);
        }
    }

    /**
     * Pull-to-refresh always reloads page 1, which makes showRoomList replace the list.
     */
    @Override
    public void onRefresh() {
        loadRooms();
    }

    @Override
    public void onRoomItemClick(RoomInfo r) {
        openRoom(r);
    }

    private void loadRooms() {
        // Always requests page 1 with the current tag, language and coordinates.
        DataService.getInstance(this).getRoomListByTag(tag, 1, language, longitude, latitude, new ServiceCallback<LiveRoomList>() {
            @Override
            public void onFinished(LiveRoomList liveRoomList) {
                super.onFinished(liveRoomList);
                showRoomList(liveRoomList);
            }

            @Override
            public void onError(RetrofitError error) {
                super.onError(error);
                // On failure the list is left as it was; only the footer and the refresh spinner
                // are reset.
                adapter.hideFooter();
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    private void loadMoreRooms() {
        // Set before the request, so further idle scroll events are ignored until showRoomList or
        // onError clears it.
        loading = true;
        adapter.showFooter();
        // ++page moves the shared counter before the call: with page at 2, page 3 is requested.
        DataService.getInstance(this).getRoomListByTag(tag, ++page, language, longitude, latitude, new ServiceCallback<LiveRoomList>() {


            @Override
            public void onFinished(LiveRoomList liveRoomList) {
                showRoomList(liveRoomList);
                super.onFinished(liveRoomList);

            }


            @Override
            public void onError(RetrofitError error) {
                super.onError(error);
                loading = false;
                // Undoes the pre-increment so the same page is asked for next time: a failed
                // page-3 request leaves page at 2.
                page--;
                adapter.hideFooter();
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    private void loadBanners() {
        // Only onFinished is overridden here, so nothing in this method reacts to a failed banner
        // request.
        DataService.getInstance(this).getBannerByTag(tag, new ServiceCallback<AdList>() {
            @Override
            public void onFinished(AdList adList) {
                super.onFinished(adList);
                showAds(adList);
            }
        });
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (!loading) {
                // The --lastItemIndex below turns the adapter's item count into its last position,
                // which includes any header or footer rows the adapter counts. With 21 items, more
                // rooms load only when scrolling stops with position 20 fully visible.
                int lastItemIndex = recyclerView.getAdapter().getItemCount();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == --lastItemIndex) {
                    // Stops once the last reported page is shown; at page 3 of 3, for example, no
                    // request is made.
                    if (page >= pageCount) {
                        return;
                    }
                    loadMoreRooms();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Recorded on every scroll so that onScrollStateChanged can compare it when scrolling
            // stops.
            lastVisiblePosition = (layoutManager).findLastCompletelyVisibleItemPosition();
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        // Each new fix replaces the coordinates and reloads page 1 with them.
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        loadRooms();
    }
}
