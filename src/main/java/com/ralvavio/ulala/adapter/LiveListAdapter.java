package com.ralvavio.ulala.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.model.RoomInfo;

import java.util.ArrayList;

/**
 * Room cells of one category under the banner header. A tap on a cell's cover goes to the
 * OnRoomItemClickListener; on the Nearby tag a cell shows the room's distance instead of its
 * address.
 */
public class LiveListAdapter extends com.ralvavio.ulala.fragment.LiveListAdapter {

    private static final int TAG_NEARBY = 2;

    public interface OnRoomItemClickListener {
        void onRoomItemClick(RoomInfo r);
    }

    private int tag;
    private OnRoomItemClickListener listener;

    public LiveListAdapter(Activity activity, int tag, OnRoomItemClickListener listener) {
        super(activity, new ArrayList<RoomInfo>());
        this.tag = tag;
        this.listener = listener;
    }

    public void setFooterText(String text) {
        setFooter(text);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int pos) {
        super.bindItemViewHolder(holder, pos);
        final RoomInfo room = getItem(pos);
        if (tag == TAG_NEARBY) {
            ((TextView) holder.itemView.findViewById(R.id.addr)).setText(room.getDistance());
        }
        holder.itemView.findViewById(R.id.big_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRoomItemClick(room);
            }
        });
    }
}
