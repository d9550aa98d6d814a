package com.ralvavio.ulala.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.model.RoomInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of a user's past rooms for a ListView: title, start date and viewer count. When editable,
 * each row also shows a menu button that hands its room to the RoomClickListener.
 */
public class RoomListAdapter extends BaseAdapter {

    public interface RoomClickListener {
        void showRoomMenu(View view, RoomInfo room);
    }

    private List<RoomInfo> rooms;
    private Context context;
    private boolean editable;
    private RoomClickListener listener;

    public RoomListAdapter(List<RoomInfo> rooms, Context context, boolean editable) {
        this.rooms = rooms;
        this.context = context;
        this.editable = editable;
    }

    public void setRooms(List<RoomInfo> rooms) {
        this.rooms = rooms;
    }

    public void setOnItemClickListener(RoomClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new RoomViewHolder();
            convertView = View.inflate(context, R.layout.item_userinfo_live, null);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
            viewHolder.watchCountText = (TextView) convertView.findViewById(R.id.num_watch);
            viewHolder.moreView = convertView.findViewById(R.id.iv_more);
            convertView.setTag(viewHolder);
        }
        viewHolder = (RoomViewHolder) convertView.getTag();

        final RoomInfo room = rooms.get(position);
        viewHolder.titleText.setText(TextUtils.isEmpty(room.getTitle()) ? "..." : room.getTitle());
        // createdAt is in seconds.
        Date date = new Date(room.getCreatedAt() * 1000L);
        viewHolder.dateText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
        viewHolder.watchCountText.setText(room.getUserTotal() + "");

        viewHolder.moreView.setVisibility(editable ? View.VISIBLE : View.GONE);
        viewHolder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showRoomMenu(v, room);
                }
            }
        });
        return convertView;
    }

    private static class RoomViewHolder {
        TextView titleText;
        TextView dateText;
        TextView watchCountText;
        View moreView;
    }
}
