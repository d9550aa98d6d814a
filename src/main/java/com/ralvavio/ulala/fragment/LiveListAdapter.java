/*
 * Adapts the hot-list rooms to RecyclerView rows through HeaderFooterAdapter, with an ad banner as
 * the header and a footer row. Each room row shows the name, location, viewer count, an avatar
 * built from the room's fields and a resized cover image, and is styled as live or replay by the
 * room's status. A click on the cover opens the room through the hosting BaseActivity, and a click
 * on the avatar opens the user's profile. Both clicks set the clicked flag, which HotListFragment
 * reads in onResume to decide whether to reload and then clears.
 */
package com.ralvavio.ulala.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.activity.UserInfoActivity;
import com.ralvavio.ulala.activity.WebActivity;
import com.ralvavio.ulala.database.Advertise;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.view.AdBanner;
import com.ralvavio.ulala.view.HeaderFooterAdapter;
import com.ralvavio.ulala.view.UserAvator;
import com.facebook.drawee.view.DraweeView;

import java.util.List;

public class LiveListAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder, List<Advertise>, RoomInfo, Object> {


    private Context context;
    /**
     * Resolved once from resources. greyColor styles replay viewer counts and watchColor styles
     * live ones.
     */
    private int greyColor;
    private int watchColor;
    //判断是否点过某个item
    private boolean clicked = false;

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public LiveListAdapter(Activity activity, List<RoomInfo> rooms) {
        this.context = activity;
        this.setItems(rooms);
        greyColor = activity.getResources().getColor(R.color.text_color_grey);
        watchColor = activity.getResources().getColor(R.color.colorWatchNum);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createLiveRoomHolder(parent, viewType);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int pos) {
        LiveRoomHolder roomHolder = (LiveRoomHolder) holder;
        // When getItem returns null, the row's views are left as they were.
        final RoomInfo room = getItem(pos);

        if (room != null) {
            roomHolder.nameText.setText(room.getNickName());


            roomHolder.addressText.setText(room.getLocation());

            // The viewer total is formatted into the viewer_num string resource.
            roomHolder.watchNumText.setText(String.format(context.getString(R.string.viewer_num), room.getUserTotal()));

            roomHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("uid", room.getUid());
                    context.startActivity(intent);
                }
            });
            // The avatar takes a UserInfo, so a new one is filled with only the room's role, head
            // image URL and level.
            UserInfo info = new UserInfo();
            info.setRole(room.getRole());
            info.setHeadImgUrl(room.getHeadImgUrl());
            info.setLevel(room.getLevel());
            roomHolder.avatar.setUser(info);
            // The cover is loaded only for a valid URL, resized to FULL_SCREEN first.
            if (URLUtil.isValidUrl(room.getCoverUrl())) {

                String url = AppUtils.resizeImageUrlBySize(room.getCoverUrl(), AppUtils.ImageSize2.FULL_SCREEN);
                roomHolder.coverImage.setImageURI(Uri.parse(url));
            }
            // Setting the listener again replaces the one set above. This one also sets the
            // clicked flag before opening the profile by uid.
            roomHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                 LiveListAdapter.this.setClicked(true);
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("uid", room.getUid());
                    context.startActivity(intent);
                }
            });

            roomHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LiveListAdapter.this.setClicked(true);
                    // Only a BaseActivity host can open the room; with any other context, the
                    // click only sets the flag.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).openRoom(room);
                    }

                }
            });
            // Status 0 gets the replay label, grey count, replay icon and replay background; any
            // other status gets the live versions. Both branches set all four views, so a recycled
            // row never keeps the other style.
            if (room.getStatus() == 0) {
                roomHolder.liveLabelText.setText(R.string.replay);
                roomHolder.watchNumText.setTextColor(greyColor);
                roomHolder.watchIcon.setImageResource(R.drawable.ic_item_replay_watch);
                roomHolder.liveLabelLayout.setBackgroundResource(R.drawable.bg_label_replay);
            } else {
                roomHolder.watchNumText.setTextColor(watchColor);
                roomHolder.watchIcon.setImageResource(R.drawable.ic_item_live_watch);
                roomHolder.liveLabelText.setText(R.string.live);
                roomHolder.liveLabelLayout.setBackgroundResource(R.drawable.bg_label_live);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // The header data is read when the holder is constructed, not here.
        View view = View.inflate(context, R.layout.hot_list_header, null);
        return new AdBannerHeaderHolder(view);
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int pos) {
        super.bindHeader(holder, pos);
    }

    public boolean wasItemClicked() {
        return clicked;
    }

    public class AdBannerHeaderHolder extends RecyclerView.ViewHolder
            implements AdBanner.OnAdItemClickListener {
        public View itemView;

        public AdBannerHeaderHolder(View itemView) {
            super(itemView);
            Log.d("LiveAdapter", "HeaderHolder: ");
            this.itemView = itemView;
            AdBanner banner = (AdBanner) itemView.findViewById(R.id.banner);
            // The header is read when the holder is built, so ads set later reach only holders
            // created afterwards.
            List<Advertise> ads = (List<Advertise>) getHeader();
            // With no ads, both the header row and the banner are hidden.
            if (ads == null || ads.size() == 0) {
                this.itemView.setVisibility(View.GONE);
                banner.setVisibility(View.GONE);
            } else {
                // Each ad's cover URL is rewritten in place to its FULL_SCREEN size before the
                // banner receives the list.
                for (Advertise ad : ads) {
                    ad.setCover_img(AppUtils.resizeImageUrlBySize(ad.getCover_img(),
                            AppUtils.ImageSize2.FULL_SCREEN));
                }
                banner.setData(ads);
                banner.setOnAdItemClickListener(this);
            }
        }

        @Override
        public void onAdClick(Advertise ad) {
            if (ad != null) {
                // Type 1 treats the content as a user id and opens that profile, and a content
                // that does not parse as a long makes the click do nothing. Any other type opens
                // the ad's url in WebActivity.
                if (ad.getType() == 1) {
                    try {
                        long uid = Long.parseLong(ad.getContent());
                        Intent intent = new Intent(context, UserInfoActivity.class);
                        intent.putExtra("uid", uid);
                        context.startActivity(intent);
                    } catch (Exception e) {

                    }
                } else {
                    String url = ad.getUrl();
                    WebActivity.start(context, url, true);
                }


            }


        }
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.layout_listview_footer, null);
        return new FooterHolder(view);
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder holder, int pos) {
        super.bindFooter(holder, pos);
    }

    // 将View封装到一个ViewHolder中,供RecyclerView内部使用
    public static class FooterHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public FooterHolder(View view) {
            super(view);
            itemView = view;
        }
    }

    /**
     * Holds the views of one item_live row, looked up once when the row is created.
     */
    public static class LiveRoomHolder extends RecyclerView.ViewHolder {
        UserAvator avatar;
        DraweeView coverImage;
        TextView liveLabelText;
        TextView nameText;
        TextView addressText;
        TextView watchNumText;
        View liveLabelLayout;
        ImageView watchIcon;

        public LiveRoomHolder(View itemView) {
            super(itemView);
            avatar = (UserAvator) itemView.findViewById(R.id.avator);
            coverImage = (DraweeView) itemView.findViewById(R.id.big_img);
            addressText = (TextView) itemView.findViewById(R.id.addr);
            nameText = (TextView) itemView.findViewById(R.id.name);

            watchNumText = (TextView) itemView.findViewById(R.id.num_watch);
            liveLabelText = (TextView) itemView.findViewById(R.id.label_live);
            liveLabelLayout = itemView.findViewById(R.id.ll_label);
            watchIcon = (ImageView) itemView.findViewById(R.id.ic_watch);
        }
    }

    /**
     * Used by createItemViewHolder for every room row; viewType is not consulted.
     */
    protected LiveRoomHolder createLiveRoomHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_live, null);
        return new LiveRoomHolder(view);
    }
}
