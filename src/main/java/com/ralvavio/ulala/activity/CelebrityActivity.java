/*
 * Shows a paged list of live and replay rooms for one tag, with an ad banner as the list header
 * and a footer shown until the first data arrives. Tag 3, also the default, loads from
 * getCelebrityLive; any other tag loads from getRoomListByTag with the stored coordinates and
 * reloads whenever the location changes. The initial load, pull-to-refresh and location updates go
 * through loadRooms, and scrolling to the end goes through loadMoreRooms. Both end in
 * onRoomListLoaded, which keeps page and pageCount in step with the server. The nested
 * HotListAdapter renders rooms and the banner, and taps open a profile, a room or a web page.
 */
package com.ralvavio.ulala.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.fragment.LiveListAdapter;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.LiveRoomList;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.Advertise;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.AdList;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.AdBanner;
import com.ralvavio.ulala.view.HeaderFooterAdapter;
import com.ralvavio.ulala.view.UserAvator;
import com.facebook.drawee.view.DraweeView;

import java.util.ArrayList;
import java.util.List;

public class CelebrityActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView hotList;
    private List<RoomInfo> rooms = new ArrayList<>();
    private HotListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private View noDataView;
    private boolean loading = false;
    /**
     * Updated on every scroll and compared against the adapter's last index when scrolling stops.
     */
    private int lastVisiblePosition;
    /**
     * Room category from the "tag" extra; 3 selects the celebrity endpoint, which takes no
     * coordinates.
     */
    private int tag;
    private Resources resources;

    private void onRoomListLoaded(LiveRoomList data) {
        // Error responses leave the list untouched; the callers already show the server message.
        if (data.getErrCode() == 0) {
            page = data.getPage();
            pageCount = data.getPageCount();
            // A page-1 response from the first load or a refresh replaces the list, and later
            // pages append. The whole list is handed to the adapter each time. The footer is then
            // hidden, and the empty view is toggled on the combined size.
            if (page == 1) {
                rooms.clear();
            }
            rooms.addAll(data.getRoomInfo());
            adapter.setItems(rooms);
            adapter.notifyDataSetChanged();
            adapter.hideFooter();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (rooms.size() == 0) {
                showEmpty(true);
            } else {
                showEmpty(false);
            }
        }
    }

    private void showEmpty(boolean empty) {
        if (empty) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the banner ads for this tag into the list header.
     */
    private void loadBannerAds() {
        // The ads become the adapter's header; BannerViewHolder reads the header when it is
        // constructed.
        DataService.getInstance(this).getBannerByTag(tag, new ServiceCallback<AdList>() {
            @Override
            public void onFinished(AdList data) {
                super.onFinished(data);
                adapter.setHeader(data.getAdList());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets up the views. A footer is shown until the first page arrives, and every row gets the
     * same bottom margin.
     */
    private void bindViews() {
        // Read once here and captured by the item decoration below.
        final int marginBottom = (int) getResources().getDimension(R.dimen.margin_items_block_celebrity);
        noDataView = findViewById(R.id.nodata);
        hotList = (RecyclerView) findViewById(R.id.hot_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);

        adapter = new HotListAdapter(this);
        // The empty footer is visible from the start, and onRoomListLoaded hides it after the
        // first successful page.
        adapter.setFooter("");
        adapter.showFooter();

        hotList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        hotList.setLayoutManager(layoutManager);
        hotList.setAdapter(adapter);

        // Starts loadMoreRooms when the list is scrolled to its last position.
        hotList.addOnScrollListener(scrollListener);
        hotList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = marginBottom;
            }
        });
    }

    private void applyStatusBarHeight() {
        View v = findViewById(R.id.status_bar_holder);
        // The status bar placeholder is shown only on API levels above KitKat and is removed from
        // the layout otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (loading) {
                return;
            }

            // Example: with 10 adapter positions the last index is 9, so a load starts only when
            // position 9 is the last visible one and the list has gone idle.
            int lastItemIndex = recyclerView.getAdapter().getItemCount() - 1;

            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == lastItemIndex) {
                // No request once the reported last page has been reached, for example page 3 of
                // pageCount 3.
                if (page >= pageCount) {
                    return;
                }
                loadMoreRooms();
            }

            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Paging state shared by loadRooms, loadMoreRooms and onRoomListLoaded; it reads as page 1 of
     * 1 until the first response.
     */
    private int page = 1;
    private int pageCount = 1;

    /**
     * Requests whatever page the field holds. On an error it stops the refresh spinner and shows
     * the server message.
     */
    private void loadRooms() {
        if (tag == 3) {
            DataService.getInstance(this).getCelebrityLive(page, new ServiceCallback<LiveRoomList>() {
                @Override
                public void onFinished(LiveRoomList data) {
                    super.onFinished(data);
                    if (data.getErrCode() != 0) {
                        refreshLayout.setRefreshing(false);
                        ToastHelper.showToast(CelebrityActivity.this, data.getErrMsg());
                    } else {
                        onRoomListLoaded(data);
                    }
                }
            });
        } else {
            // The longitude and latitude fields hold 0.0 unless onLocationChanged has already run.
            DataService.getInstance(this).getRoomListByTag(tag, page,"", longitude, latitude, new ServiceCallback<LiveRoomList>() {
                @Override
                public void onFinished(LiveRoomList data) {
                    super.onFinished(data);
                    if (data.getErrCode() != 0) {
                        refreshLayout.setRefreshing(false);
                        ToastHelper.showToast(CelebrityActivity.this, data.getErrMsg());
                    } else {
                        onRoomListLoaded(data);
                    }
                }
            });
        }
    }

    private void loadMoreRooms() {
        if (tag == 3) {
            // The page counter advances before the request, and a failed request rolls it back.
            DataService.getInstance(this).getCelebrityLive(++page, new ServiceCallback<LiveRoomList>() {
                @Override
                public void onFinished(LiveRoomList data) {
                    super.onFinished(data);
                    if (data.getErrCode() != 0) {
                        page--;
                        ToastHelper.showToast(CelebrityActivity.this, data.getErrMsg());
                    } else {
                        onRoomListLoaded(data);
                    }
                }
            });
        } else {
            // Same pre-increment and rollback as the celebrity branch, but this request sends the
            // tag and the stored coordinates.
            DataService.getInstance(this).getRoomListByTag(tag, ++page,"", longitude, latitude, new ServiceCallback<LiveRoomList>() {
                @Override
                public void onFinished(LiveRoomList data) {
                    super.onFinished(data);
                    if (data.getErrCode() != 0) {
                        page--;
                        ToastHelper.showToast(CelebrityActivity.this, data.getErrMsg());
                    } else {
                        onRoomListLoaded(data);
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh requests page 1, which replaces the room list.
        page = 1;
        loadRooms();
    }

    /**
     * Last coordinates from onLocationChanged; as double fields they start at 0.0.
     */
    double longitude;
    double latitude;

    @Override
    public void onLocationChanged(Location loc) {
        super.onLocationChanged(loc);
        longitude = loc.getLongitude();
        latitude = loc.getLatitude();
        // Celebrity rooms don't use location, so only other tags reload. The reload requests the
        // current value of page, not page 1.
        if (tag != 3) {
            loadRooms();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celebrity);
        TextView title = (TextView) findViewById(R.id.title);
        // The title text comes straight from the "tagName" extra.
        title.setText(getIntent().getStringExtra("tagName"));
        tag = getIntent().getIntExtra("tag", 3);
        applyStatusBarHeight();
        resources = getResources();
        // The views and adapter must exist before the loads, because the callbacks use adapter and
        // refreshLayout.
        bindViews();
        loadRooms();
        loadBannerAds();
    }

    /**
     * The header data is a list of ads and the items are rooms; getItem and getHeader come from
     * HeaderFooterAdapter.
     */
    class HotListAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder, List<Advertise>, RoomInfo, Object> {
        private Context context;
        private int liveColor, liveRedColor;

        public HotListAdapter(Context context) {
            this.context = context;
            // Viewer counts are grey for replays and red for live rooms.
            liveColor = context.getResources().getColor(R.color.text_color_grey);
            liveRedColor = context.getResources().getColor(R.color.colorBalalaRed);
        }

        private LayoutInflater inflater(ViewGroup parent) {
            return LayoutInflater.from(parent.getContext());
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater(parent).inflate(R.layout.item_live, parent, false);
            return new RoomViewHolder(view);
        }

        @Override
        protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            RoomViewHolder vh = (RoomViewHolder) holder;
            // A null item skips binding for this row.
            final RoomInfo room = (RoomInfo) getItem(position);
            if (room == null) return;

            vh.nameText.setText(room.getNickName());
            vh.addrText.setText(room.getLocation());
            vh.numText.setText(String.format(context.getString(R.string.viewer_num), room.getUserTotal()));
            vh.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("uid", room.getUid());
                    context.startActivity(intent);
                }

            });

            // A new UserInfo holds only the role, head image and level copied from the room, and
            // that is all the avatar is given.
            final UserInfo user = new UserInfo();
            user.setRole(room.getRole());
            user.setHeadImgUrl(room.getHeadImgUrl());
            user.setLevel(room.getLevel());
            vh.avatar.setUser(user);
            // Cover URLs that fail the validity check are not loaded; valid ones are resized to
            // the full-screen size first.
            if (URLUtil.isValidUrl(room.getCoverUrl())) {
                vh.bigImage.setImageURI(Uri.parse(AppUtils.resizeImageUrlBySize(room.getCoverUrl(),
                        AppUtils.ImageSize2.FULL_SCREEN)));
            }

            vh.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("uid", room.getUid());
                    context.startActivity(intent);
                }
            });

            // Tapping the cover opens the room through openRoom.
            vh.bigImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRoom(room);
                }
            });

            // Status 0 marks a replay; any other status is styled as live, which sets the label,
            // icon, background and count colour.
            if (room.getStatus() == 0) {
                vh.liveLabelText.setText(R.string.replay);
                vh.numText.setTextColor(liveColor);
                vh.watchIcon.setImageResource(R.drawable.ic_item_replay_watch);
                vh.labelLayout.setBackgroundResource(R.drawable.bg_label_replay);
            } else {
                vh.numText.setTextColor(liveRedColor);
                vh.watchIcon.setImageResource(R.drawable.ic_item_live_watch);
                vh.liveLabelText.setText(R.string.live);
                vh.labelLayout.setBackgroundResource(R.drawable.bg_label_live);
            }
        }

        @Override
        protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            View v = inflater(parent).inflate(R.layout.hot_list_header, parent, false);
            return new BannerViewHolder(v);
        }

        @Override
        protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent view and wrapped in LiveListAdapter's footer holder.
            View v = View.inflate(context, R.layout.layout_listview_footer, null);
            return new LiveListAdapter.FooterHolder(v);
        }

        private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = (int) context.getResources().getDimension(R.dimen.margin_items_block);
            }
        };

        public class RoomViewHolder extends RecyclerView.ViewHolder {
            UserAvator avatar;
            DraweeView bigImage;
            TextView addrText, nameText, numText, liveLabelText;
            ImageView watchIcon;
            View labelLayout;

            public RoomViewHolder(View view) {
                super(view);

                avatar = (UserAvator) view.findViewById(R.id.avator);
                bigImage = (DraweeView) view.findViewById(R.id.big_img);

                addrText = (TextView) view.findViewById(R.id.addr);
                nameText = (TextView) view.findViewById(R.id.name);
                numText = (TextView) view.findViewById(R.id.num_watch);
                liveLabelText = (TextView) view.findViewById(R.id.label_live);
                labelLayout = view.findViewById(R.id.ll_label);
                watchIcon = (ImageView) view.findViewById(R.id.ic_watch);
            }
        }

        /**
         * Builds the banner once, in the constructor, from the adapter's current header. With no
         * ads, both the header row and the banner are hidden.
         */
        public class BannerViewHolder extends RecyclerView.ViewHolder implements AdBanner.OnAdItemClickListener {

            public View rootView;

            public BannerViewHolder(View view) {
                super(view);
                rootView = view;
                AdBanner banner = (AdBanner) view.findViewById(R.id.banner);
                List<Advertise> ads = (List<Advertise>) getHeader();

                if (ads == null || ads.size() == 0) {
                    rootView.setVisibility(View.GONE);
                    banner.setVisibility(View.GONE);
                    return;
                }

                // Each ad's cover URL is rewritten in place to the full-screen size before the
                // banner receives the list.
                for (Advertise ad : ads) {
                    ad.setCover_img(AppUtils.resizeImageUrlBySize(ad.getCover_img(), AppUtils.ImageSize2.FULL_SCREEN));
                }

                banner.setData(ads);
                banner.setOnAdItemClickListener(this);
            }

            @Override
            public void onAdClick(Advertise ad) {
                if (ad != null) {
                    switch (ad.getType()) {
                        // Type 1 treats the content as a user id; if it doesn't parse as a long,
                        // the exception is swallowed and the tap does nothing.
                        case 1: //user
                            try {
                                Intent intent = new Intent(context, UserInfoActivity.class);
                                intent.putExtra("uid", Long.parseLong(ad.getContent()));
                                context.startActivity(intent);
                            } catch (Exception e) {
                            }
                            break;
                        // Every other type opens the ad's URL in WebActivity.
                        default: // webview
                            String url = ad.getUrl();
                            WebActivity.start(context, url, true);

                            break;
                    }
                }
            }
        }
    }

}
