/*
 * Renders one section of an explore screen: a header icon and title plus a horizontal RecyclerView
 * whose content depends on the group's tag. Tag 0 lists language strings and hides the "more"
 * link; any other tag lists rooms. Language taps, room-cover taps and "more" taps go to the
 * optional ExploreListener, with the group's tag where the callback takes one. The tag also
 * decides the fallback icon, title colour and which room labels appear.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.model.ExplorGroup;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ExploreGroupView extends LinearLayout {

    private Context context;
    private SimpleDraweeView iconView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private View moreView;
    private ExplorGroup group;
    private RecyclerView.Adapter adapter;

    /**
     * Spacing dimension handed to the item decoration between list entries.
     */
    private int margin;


    public ExploreGroupView(Context context, ExplorGroup group, ExploreListener listener) {
        super(context);
        this.context = context;
        // init reads both the group and the context, so they are assigned before it runs.
        this.group = group;
        this.listener = listener;

        init();
    }

    /**
     * May be null; every callback checks it before use.
     */
    private ExploreListener listener;

    private void init() {
        margin = (int) getContext().getResources().getDimension(R.dimen.margin_items_block);
        inflate(context, R.layout.layout_explor_group, this);
        iconView = (SimpleDraweeView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        moreView = findViewById(R.id.more);

        // An empty icon source falls back to a bundled drawable chosen by tag. Otherwise the
        // source is parsed as a URI for the image view to load.
        if (TextUtils.isEmpty(group.getIconSrc())) {
            iconView.setImageResource(getResIdByTag());
        } else {
            Uri uri = Uri.parse(group.getIconSrc());
            iconView.setImageURI(uri);
        }

        if (!TextUtils.isEmpty(group.getTagName())) {
            titleView.setText(group.getTagName());
        }

        // Only the language section (tag 0) gets a grey title.
        if (group.getTag() == 0) {
            titleView.setTextColor(getResources().getColor(R.color.text_color_grey));
        }

        // Tag 0 binds the group's language list; every other tag binds its room list and shows
        // "more".
        switch (group.getTag()) {
            case 0:
                moreView.setVisibility(GONE);
                adapter = new LanguageAdapter(group.getLangList());
                break;
            default:
                moreView.setVisibility(VISIBLE);
                adapter = new RoomAdapter(group.getDataList());
                break;
        }

        // Horizontal list with faded edges, so the partly visible entries at either side fade out.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(0, 0, margin, 0));
        recyclerView.setAdapter(adapter);
        recyclerView.setFadingEdgeLength((int) getResources().getDimension(R.dimen.edge_explore));
        recyclerView.setHorizontalFadingEdgeEnabled(true);

        // Reports both the tag and its display name so the receiver can open the full list for
        // this section.
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagMoreClick(group.getTag(), group.getTagName());
                }
            }
        });
    }


    /**
     * Adapter over plain language strings. Each row is a single TextView.
     */
    private class LanguageAdapter extends RecyclerView.Adapter {

        private List<String> languages;

        public LanguageAdapter(List<String> langs) {
            languages = langs;
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLanguageHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLanguage((LanguageHolder) holder, position);
        }

        public void bindLanguage(LanguageHolder holder, int position) {
            final String language = languages.get(position);
            // A null entry gets no text and no click listener.
            if (language != null) {
                holder.textView.setText(language);

                holder.textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLanguageSelected(group.getTag(), language);
                        }
                    }
                });
            }

        }

        public LanguageHolder createLanguageHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).
                    inflate(R.layout.layout_explor_language, parent, false);
            return new LanguageHolder(itemView);
        }
    }

    /**
     * The inflated item layout's root is the TextView itself, so no child lookup is needed.
     */
    private class LanguageHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public LanguageHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }

    private class RoomAdapter extends RecyclerView.Adapter {

        private List<RoomInfo> rooms;

        public RoomAdapter(List<RoomInfo> rooms) {
            this.rooms = rooms;
        }

        @Override
        public int getItemCount() {
            return rooms.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRoomHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRoom((RoomHolder) holder, position);
        }

        public void bindRoom(RoomHolder holder, int position) {
            // Skips binding for a null list or a position past the end. With 3 rooms, for example,
            // position 3 returns at once.
            if (rooms == null || position > (rooms.size() - 1)) {
                return;
            }
            final RoomInfo room = rooms.get(position);

            // Only a valid URL is loaded, resized to the MEDIUM size. Otherwise the cover is
            // cleared, so a recycled holder doesn't keep the previous room's image.
            if (URLUtil.isValidUrl(room.getCoverUrl())) {
                holder.coverView.setImageURI(
                        Uri.parse(AppUtils.resizeImageUrlBySize(room.getCoverUrl(),
                                AppUtils.ImageSize2.MEDIUM)));
            } else {
                holder.coverView.setImageURI((Uri) null);
            }

            if (room.getLevel() > 0) {
                holder.levelView.setImageResource(AppUtils.getLevelDrawableId(context, room.getLevel()));
                holder.levelView.setVisibility(VISIBLE);
            } else {
                holder.levelView.setVisibility(GONE);
            }

            // The name is reset to empty rather than left alone, for the same reason recycled rows
            // are cleared above.
            if (!TextUtils.isEmpty(room.getNickName())) {
                holder.nameView.setText(room.getNickName());
            } else {
                holder.nameView.setText("");
            }

            // Only the cover image is clickable, and it hands the whole RoomInfo to the listener.
            holder.coverView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRoomSelected(room);
                    }
                }
            });

            // Tag 1 hides distance and shows the location only when the room has one.
            if (group.getTag() == 1) {
                holder.distanceView.setVisibility(GONE);
                holder.locationView.setVisibility(VISIBLE);

                if (TextUtils.isEmpty(room.getLocation())) {
                    holder.locationView.setVisibility(GONE);
                } else {
                    holder.locationView.setVisibility(VISIBLE);
                    holder.locationView.setText(room.getLocation());
                }
            }

            // Tag 2 shows distance instead of location.
            if (group.getTag() == 2) {
                holder.distanceView.setVisibility(VISIBLE);
                holder.locationView.setVisibility(GONE);
                holder.distanceView.setText(room.getDistance());
            }

            // Tag 3 hides distance, location and level and shows the live label. The other tags
            // leave the live label's visibility as the layout sets it.
            if(group.getTag() == 3) {
              holder.distanceView.setVisibility(GONE);
              holder.liveLabel.setVisibility(VISIBLE);
              holder.locationView.setVisibility(GONE);
              holder.levelView.setVisibility(GONE);
            }

            // Runs for every tag: status 1 reads "live", and any other status reads "replay".
            if(room.getStatus() == 1) {
              holder.liveLabel.setText(R.string.live);
            } else {
              holder.liveLabel.setText(R.string.replay);
            }
        }

        public RoomHolder createRoomHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).
                    inflate(R.layout.item_explor_room, parent, false);
            return new RoomHolder(itemView);
        }
    }

    private class RoomHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView coverView;
        ImageView levelView;
        TextView nameView;
        TextView locationView;
        TextView distanceView;
        TextView liveLabel;

        public RoomHolder(View itemView) {
            super(itemView);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.img);
            nameView = (TextView) itemView.findViewById(R.id.name);
            levelView = (ImageView) itemView.findViewById(R.id.level);
            locationView = (TextView) itemView.findViewById(R.id.location);
            distanceView = (TextView) itemView.findViewById(R.id.distance);
            liveLabel = (TextView) itemView.findViewById(R.id.label_live);
        }
    }


    /**
     * Callbacks for the three kinds of tap in a section.
     */
    public interface ExploreListener {
        public void onTagMoreClick(int tag, String tagName);

        public void onLanguageSelected(int tag, String language);

        public void onRoomSelected(RoomInfo room);
    }

    /**
     * Maps tags 0 to 3 to bundled icons. Any other tag returns 0.
     */
    private int getResIdByTag() {
        int resId = 0;
        switch (group.getTag()) {
            case 0:
                resId = R.drawable.ic_earth;
                break;
            case 1:
                resId = R.drawable.ic_explor_new;
                break;
            case 2:
                resId = R.drawable.ic_explor_nearby;
                break;
            case 3:
                resId = R.drawable.ic_explor_celebrity;
                break;
        }

        return resId;
    }
}
