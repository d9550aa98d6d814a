/*
 * Shows the user's followed live rooms as a two-column grid with pull-to-refresh and paging.
 * loadFollowList requests page 1, and loadNextPage requests the next page when scrolling settles
 * on the last item. Both feed handleRoomList, which clears rooms on page 1, appends later pages,
 * and switches between the list and an empty-state view, each wrapped in its own
 * SwipeRefreshLayout. The load methods, handleRoomList and the scroll listener share currentPage,
 * pageCount, loadingMore and lastVisiblePosition. The adapter reads rooms directly, and tapping a
 * cover opens that room through the host when the host is a BaseActivity.
 */
package com.ralvavio.ulala.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.LiveRoomList;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;

public class FollowFragment extends TimedFragment implements SwipeRefreshLayout.OnRefreshListener {
    private int itemMargin;
    private RecyclerView list;
    private SwipeRefreshLayout swipeRefresh;
    private SwipeRefreshLayout emptySwipeRefresh;
    private View rootView;
    /**
     * Host context stored in onAttach; both load methods skip their request while it is null.
     */
    private Context context = null;
    /**
     * Backing list for the adapter: a page-1 result replaces its contents and later pages are
     * appended.
     */
    private List<RoomInfo> rooms = new ArrayList<>();
    private FollowAdapter adapter;
    /**
     * True while a next-page request is in flight; it blocks further paging and tells
     * handleRoomList that the result is a later page.
     */
    private boolean loadingMore = false;
    /**
     * Set from the last non-empty response; paging stops once currentPage reaches pageCount.
     */
    private int currentPage;
    private int pageCount;
    private AppBarLayout appBar;
    private ExploreListener exploreListener;
    private GridLayoutManager layoutManager;
    /**
     * Paging is decided when the scroll state changes, using the position recorded on each scroll.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (!loadingMore && currentPage != pageCount) {
                // Index of the last adapter item: 10 rooms give 9, so paging starts when item 9 is
                // the last one visible.
                int itemCount = adapter != null ? adapter.getItemCount() - 1 : 0;
                if (lastVisiblePosition == itemCount) {
                    // After a refresh, pageCount is still 0 while currentPage is 1, so the check
                    // above passes but nothing is requested here.
                    if (currentPage >= pageCount) {
                        return;
                    }
                    loadNextPage();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Recorded on every scroll, for onScrollStateChanged to compare with the last item
            // index.
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    private int lastVisiblePosition;

    private void initViews(View view) {
        itemMargin = (int) getResources().getDimension(R.dimen.margin_items_block);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);
        appBar = (AppBarLayout) view.findViewById(R.id.appbar);
        list = (RecyclerView) view.findViewById(R.id.hot_list);
        // Doubling the touch slop means a finger must move twice the system distance before the
        // list starts scrolling.
        list.setScrollingTouchSlop(ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2);
        adapter = new FollowAdapter();
        list.setAdapter(adapter);
        // Two columns; even positions are the left column and odd positions the right.
        layoutManager = new GridLayoutManager(getContext(), 2);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
                outRect.top = itemMargin;
                if (position % 2 == 0) {
                    outRect.left = itemMargin;
                    outRect.right = itemMargin;
                } else {
                    outRect.left = 0;
                    outRect.right = itemMargin;
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        // The empty-state view is also a SwipeRefreshLayout, so pull-to-refresh still works while
        // no rooms are shown.
        emptySwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.ll_nodata);
        emptySwipeRefresh.setOnRefreshListener(this);
        view.findViewById(R.id.see_hot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the first tab works only when the host implements ExploreListener;
                // otherwise the tap does nothing.
                if (exploreListener != null) exploreListener.showFirstTab();
            }
        });
        list.addOnScrollListener(scrollListener);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            view.findViewById(R.id.status_bar_holder).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies one page result to the paging state and the views; both load methods route their
     * responses here.
     */
    private void handleRoomList(LiveRoomList roomList) {
        if (isDetached()) {
            return;
        }
        // Captured before loadingMore is reset below, so the empty-result branch can tell a later
        // page from a refresh.
        boolean nextPage = loadingMore;
        // On a server error the result becomes an empty page, handled as one below.
        if (roomList.getErrCode() != 0) {
            roomList.setRoomInfo(new ArrayList<RoomInfo>());
            roomList.setPage(1);
        }
        // Clearing the flag lets the scroll listener request the next page again.
        loadingMore = false;
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        if (emptySwipeRefresh != null) {
            emptySwipeRefresh.setRefreshing(false);
        }

        // An empty first page shows the empty view; an empty later page keeps the list and steps
        // currentPage back. pageCount is then left unchanged.
        if (roomList.getRoomInfo() == null || roomList.getRoomInfo().size() == 0) {
            if (nextPage) {
                currentPage--;
            } else {
                showList(false);
            }
        } else {
            showList(true);
            // Both counters come from the response, replacing the value that loadNextPage
            // pre-incremented.
            currentPage = roomList.getPage();
            pageCount = roomList.getPageCount();
            // Page 1 replaces the list, so a refresh does not duplicate rooms already shown.
            if (roomList.getPage() == 1) {
                rooms.clear();
            }
            rooms.addAll(roomList.getRoomInfo());
            adapter.notifyDataSetChanged();
            // Scrolls back to the first item after every non-empty page, later pages included.
            if (rooms.size() > 0 && layoutManager != null) {
                layoutManager.scrollToPosition(0);
            }
        }
    }

    /**
     * Shows exactly one of the list and the empty view; the null checks cover calls made before
     * initViews.
     */
    private void showList(boolean show) {
        if (show) {
            if (swipeRefresh != null) {
                swipeRefresh.setVisibility(View.VISIBLE);
            }
            if (emptySwipeRefresh != null) {
                emptySwipeRefresh.setVisibility(View.GONE);
            }
        } else {
            if (swipeRefresh != null) {
                swipeRefresh.setVisibility(View.GONE);
            }
            if (emptySwipeRefresh != null) {
                emptySwipeRefresh.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Always requests page 1 and starts the spinner on both layouts; the page counters are set
     * later by handleRoomList.
     */
    private void loadFollowList() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
        if (emptySwipeRefresh != null) {
            emptySwipeRefresh.setRefreshing(true);
        }

        if (context != null) {
            DataService.getInstance(context).getFollowList(1, new ServiceCallback() {
                public void onRoomListLoaded(LiveRoomList roomList) {
                    handleRoomList(roomList);
                    super.onFinished(roomList);
                }

                @Override
                public void onError(RetrofitError retrofitError) {
                    super.onError(retrofitError);
                    // A network error on a refresh shows the empty view, even when rooms were on
                    // screen.
                    showList(false);
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                    if (emptySwipeRefresh != null) {
                        emptySwipeRefresh.setRefreshing(false);
                    }
                }

                @Override
                public void onFinished(Object obj) {
                    // Casts the result; any other type would throw ClassCastException.
                    onRoomListLoaded((LiveRoomList) obj);
                }
            });
        }
    }

    private void loadNextPage() {
        // Set before the request, so scroll events while it is in flight do not start a second
        // one.
        loadingMore = true;
        if (context != null) {
            // currentPage is incremented before the response arrives. On an error it is
            // decremented again and loadingMore is cleared, so paging can resume.
            DataService.getInstance(context).getFollowList(++currentPage, new ServiceCallback() {
                public void onRoomListLoaded(LiveRoomList roomList) {
                    handleRoomList(roomList);
                    super.onFinished(roomList);
                }

                @Override
                public void onError(RetrofitError retrofitError) {
                    super.onError(retrofitError);
                    currentPage--;
                    loadingMore = false;
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                    if (emptySwipeRefresh != null) {
                        emptySwipeRefresh.setRefreshing(false);
                    }
                }

                @Override
                public void onFinished(Object obj) {
                    onRoomListLoaded((LiveRoomList) obj);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the scroll listener treat the list as being on its first page until
        // the response sets the real counters.
        currentPage = 1;
        // appBar and adapter exist only after initViews, so before onCreateView a refresh just
        // resets currentPage.
        if (appBar != null && adapter != null) {
            loadFollowList();
            appBar.setExpanded(true);
        }
    }

    @Override
    public void loadData() {
        loadFollowList();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads only when the TimedFragment base reports that a refresh is due.
        if (shouldRefresh()) {
            onRefresh();
        }
    }

    @Override
    public void onAttach(final Context context) {
        this.context = context;
        // The listener is kept only when the host implements the interface; otherwise it stays
        // null.
        if (context instanceof ExploreListener) {
            exploreListener = (ExploreListener) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FollowFragment", "onCreate: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and initialised only on the first call; later calls return the
        // same view.
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("FollowFragment", "onCreateView: ");
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_follow, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("FollowFragment", "onDetach: ");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface ExploreListener {
        void showFirstTab();
    }

    class FollowAdapter extends RecyclerView.Adapter {
        /**
         * Formats each room's creation date as month and day, for example "03-07", in the default
         * locale.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");

        @Override
        public int getItemCount() {
            return rooms.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRoom((FollowViewHolder) holder, position);
        }

        public void bindRoom(FollowViewHolder holder, int position) {
            final RoomInfo room = rooms.get(position);
            if (room != null) {
                holder.nameText.setText(room.getNickName());
                if (TextUtils.isEmpty(room.getTitle())) {
                    holder.titleText.setText("");
                } else {
                    holder.titleText.setText(room.getTitle());
                }
                UserInfo info = new UserInfo();
                info.setRole(room.getRole());
                info.setHeadImgUrl(room.getHeadImgUrl());
                info.setLevel(room.getLevel());
                // A cover image is requested only for a valid URL, resized to the medium size
                // first.
                if (URLUtil.isValidUrl(room.getCoverUrl())) {
                    holder.cover.setImageURI(Uri.parse(AppUtils.resizeImageUrlBySize(room.getCoverUrl(), AppUtils.ImageSize2.MEDIUM)));
                }
                holder.levelIcon.setImageResource(AppUtils.getLevelDrawableId(getContext(), room.getLevel()));
                holder.cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).openRoom(room);
                        }
                    }
                });
                // createdAt is taken as seconds; multiplying by 1000L makes the product a long, so
                // 1,500,000,000 s becomes 1,500,000,000,000 ms, beyond int range.
                holder.timeText.setText(dateFormat.format(new Date(room.getCreatedAt() * 1000L)));
                // Status 0 shows the replay label with the date; any other status shows the live
                // label and hides the date.
                if (room.getStatus() == 0) {
                    holder.liveLabel.setText(R.string.replay);
                    holder.timeText.setVisibility(View.VISIBLE);
                } else {
                    holder.liveLabel.setText(R.string.live);
                    holder.timeText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Every item uses the same layout, so viewType is not used.
         */
        public FollowViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_live_follw, parent, false);
            return new FollowViewHolder(view);
        }
    }

    /**
     * Holds the item's child views, looked up once so that binding does not search the view tree
     * again.
     */
    class FollowViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView timeText;
        TextView liveLabel;
        TextView titleText;
        TextView nameText;
        ImageView levelIcon;


        public FollowViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.img);
            liveLabel = (TextView) itemView.findViewById(R.id.label_live);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            titleText = (TextView) itemView.findViewById(R.id.title);
            nameText = (TextView) itemView.findViewById(R.id.name);
            levelIcon = (ImageView) itemView.findViewById(R.id.level);
        }
    }
}
