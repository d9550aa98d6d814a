/*
 * Shows the top bar of a live room: the room owner's avatar and name, a follow button, a watcher
 * count, a horizontal strip of viewer avatars, a red-packet progress bar and, for the owner of a
 * live room, a running clock. The shared userList is filled from a paged tourist request, from
 * server messages (handleMessage), or from the host through setUsers, addUsers and
 * removeDuplicateUsers. Every one of these paths ends in sortUsers, which reorders the list,
 * updates the count and tells the adapter to redraw. Owner details come from a separate user
 * request made after the views are bound, and taps on follow and report are passed to the host
 * activity.
 */
package com.ralvavio.ulala.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.me.MissionActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.OtherUser;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.model.TouristInfoList;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.DividerItemDecoration;
import com.ralvavio.ulala.view.GiftRankDialog;
import com.ralvavio.ulala.view.PacketProgress;
import com.ralvavio.ulala.view.UserAvator;
import com.ralvavio.ulala.view.UserInfoDialog;
import com.ralvavio.ulala.xmpp.UlalaMsg;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import retrofit.RetrofitError;

public class RoomTopFragment extends Fragment implements View.OnClickListener {

    /**
     * Horizontal strip of viewer avatars; cleared to null in onDestroy and clearViews, so later
     * calls must check for null.
     */
    private RecyclerView recyclerView;
    private HeadImgAdapter adapter;
    private UserAvator avator;
    /**
     * Host activity, set in onAttach; it receives follow and report taps.
     */
    private OnFragmentInteractionListener listener;
    private TextView watchCountView, nameView, followView, timeView, reportView;
    /**
     * Room read from the arguments in onCreate; most methods read it without a null check, so the
     * fragment must be created through newInstance.
     */
    private RoomInfo room;
    private PacketProgress packetProgress;
    private View showRankView, ownerLayout;
    private ImageView giftBoxView;

    /**
     * Backing list for HeadImgAdapter, which reads this field directly; every change must go
     * through sortUsers or be followed by notifyDataSetChanged.
     */
    private List<UserInfo> userList = new ArrayList<>();
    /**
     * Main-thread handler that drives the clock; all its callbacks are removed in onDestroy.
     */
    private Handler handler = new Handler();

    // Sorts by spent diamonds plus gold, descending; users with role 40 always come first
    private Comparator<UserInfo> wealthComparator = new Comparator<UserInfo>() {
        @Override
        public int compare(UserInfo lhs, UserInfo rhs) {
            // Example: lhs spent 100 diamonds and 50 gold (150), rhs has role 40 and a total of
            // 10, so right becomes 10 + 2147483647; right > left returns 1 and rhs is placed ahead
            // of lhs.
            long left = lhs.getDiamondUseTotal() + lhs.getGoldTotal();
            long right = rhs.getDiamondUseTotal() + rhs.getGoldTotal();

            if (lhs.getRole() == 40) {
                left += Integer.MAX_VALUE;
            }

            if (rhs.getRole() == 40) {
                right += Integer.MAX_VALUE;
            }

            return right > left ? 1 : (right == left ? 0 : -1);
        }
    };
    /**
     * Formats elapsed milliseconds as a duration; startClock sets this to GMT, so 3,723,000 ms
     * prints as "01:02:03", and the hours wrap back to "00" after 24 hours.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.UK);
    private long elapsedMillis = 0;
    /**
     * Adds one second and reposts itself every second; if setText throws, the repost is skipped
     * and the clock stops.
     */
    private Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedMillis += 1000;

            try {
                timeView.setText(timeFormat.format(new Date(elapsedMillis)));
                handler.postDelayed(this, 1000);
            } catch (Exception e) {

            }
        }
    };
    /**
     * Created on first use in showRankDialog and reused after that.
     */
    private GiftRankDialog rankDialog;
    private Context context;
    private int loadState = 0;
    // 0 means the list is not scrolling
    private int scrollState = 0;
    /**
     * Time of the last tourist-list refresh from handleMessage, used for the 5-second throttle.
     */
    private long lastRefreshTime = 0;

    /**
     * Stores the room under the "roomInfo" key that onCreate reads back.
     */
    public static RoomTopFragment newInstance(RoomInfo room) {
        RoomTopFragment fragment = new RoomTopFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("roomInfo", room);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds the views and wires them up, then starts loading the first page of tourists. It
     * requires room to be set already, because it reads room.getStatus() and room.getUid()
     * directly.
     */
    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        avator = (UserAvator) view.findViewById(R.id.avator);
        watchCountView = (TextView) view.findViewById(R.id.num_watch);
        nameView = (TextView) view.findViewById(R.id.name);
        followView = (TextView) view.findViewById(R.id.follow);
        showRankView = view.findViewById(R.id.show_rank);
        ownerLayout = view.findViewById(R.id.ll_zhubo);
        reportView = (TextView) view.findViewById(R.id.report);
        giftBoxView = (ImageView) view.findViewById(R.id.gift_box);

        showRankView.setOnClickListener(this);
        followView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        packetProgress = (PacketProgress) view.findViewById(R.id.packet_progress);

        // Tapping the owner's avatar opens the owner's profile, with the owner's uid passed as
        // both the target and the room uid.
        avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (room != null) {
                    UserInfoDialog dialog = new UserInfoDialog(getActivity(),
                            room.getUid(), room.getUid());
                    dialog.setRoomStatus(room.getStatus());
                    dialog.show();
                }
            }
        });

        giftBoxView.setOnClickListener(this);

        packetProgress.setProgress(0);

        // Each viewer avatar opens that viewer's profile; the position check drops taps whose
        // index is no longer inside the list.
        adapter = new HeadImgAdapter(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (userList != null && position < userList.size()) {
                    UserInfo user = userList.get(position);

                    if (user != null & room != null) {
                        UserInfoDialog dialog = new UserInfoDialog(getActivity(), user.getUserId(), room.getUid());
                        dialog.setRoomStatus(room.getStatus());
                        dialog.show();
                    }
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(0, 0,
                (int) getResources().getDimension(R.dimen.avator_margin), 0));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RoomScrollListener());

        // Cursor 1 requests the first page of tourists; the result goes through showTourists.
        loadTourists(1);

        // The packet progress bar stays visible only when the room status is 1; setPacketProgress
        // can show it again later.
        if (room.getStatus() != 1) {
            packetProgress.setVisibility(View.GONE);
        }

        packetProgress.setOnClickListener(this);
        // timeView has to be bound before startClock, because clockRunnable writes to it on its
        // first run.
        timeView = (TextView) view.findViewById(R.id.time);

        startClock();

        // Viewers other than the owner get the report button and the gift box.
        if (room.getUid() != AppUtils.getUid(getContext())) {
            reportView.setVisibility(View.VISIBLE);
            giftBoxView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the owner header from the loaded user. The follow button appears only when the current
     * user does not follow the owner and is not the owner.
     */
    private void updateHeader(final UserInfo user) {
        if (room != null && user != null) {
            avator.setUser(user);
            nameView.setText(user.getNickName());
            if (!user.isFollower() && room.getUid() != AppUtils.getUserInfo(context).getUserId()) {
                followView.setVisibility(View.VISIBLE);
            } else {
                followView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the server's active total, then replaces the list and re-sorts it; for a room with
     * status 0, sortUsers overwrites that total with the list size.
     */
    private void showTourists(TouristInfoList tourists) {
        watchCountView.setText("" + tourists.getActiveTotal());

        List<UserInfo> list = tourists.getList();

        if (list != null) {
            userList.clear();
            userList.addAll(list);
            sortUsers();
        }
    }

    private void loadTourists(int cursor) {
        if (room != null) {
            DataService service = DataService.getInstance(UApp.getInstance());

            // onFinished casts the result to TouristInfoList and hands it on; a nonzero error code
            // shows the server message as a toast and leaves the list unchanged.
            service.getTouristList(room.getUid(), room.getRid(), cursor, new ServiceCallback() {
                @Override
                public void onFinished(Object result) {
                    onTouristsLoaded((TouristInfoList) result);
                }

                public void onTouristsLoaded(TouristInfoList tourists) {
                    super.onFinished(tourists);

                    int code = tourists.getErrCode();

                    if (code != 0) {
                        ToastHelper.showToast(context, tourists.getErrMsg());
                    } else {
                        showTourists(tourists);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the display order. It removes the current user and, when the room status is 1, the
     * owner, then sorts by wealth and puts the current user back at index 0 unless they own the
     * room. Example with status 1 and a viewer who is not the owner: [owner, A(300), me, B(500)]
     * becomes [A, B], then [B, A], then [me, B, A].
     */
    private void sortUsers() {
        if (userList != null) {
            // i advances only when nothing was removed, so the element that shifts into slot i is
            // checked next.
            for (int i = 0; i < userList.size(); ) {
                UserInfo user = userList.get(i);

                if (user.equals(AppUtils.getUserInfo(UApp.getInstance()))) {
                    userList.remove(i);
                } else if (room.getStatus() == 1 && room.getUid() == user.getUserId()) {
                    userList.remove(i);
                } else {
                    ++i;
                }
            }

            Collections.sort(userList, wealthComparator);

            if (room.getUid() != AppUtils.getUserInfo(UApp.getInstance()).getUserId()) {
                userList.add(0, AppUtils.getUserInfo(UApp.getInstance()));
            }

            // A room with status 0 shows the list size as its count, not the server total.
            if (room.getStatus() == 0) {
                watchCountView.setText("" + userList.size());
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the owner's profile by uid and passes it to updateHeader. It does nothing before
     * onAttach has set the context.
     */
    private void loadRoomOwner() {
        if (room != null && context != null) {
            try {
                DataService service = DataService.getInstance(UApp.getInstance());

                // onFinished casts to OtherUser and delegates; a nonzero error code shows the
                // server message as a toast instead of updating the header.
                service.getUserById("" + room.getUid(), new ServiceCallback() {
                    @Override
                    public void onError(RetrofitError retrofitError) {
                        super.onError(retrofitError);
                    }

                    public void onUserLoaded(OtherUser user) {
                        super.onFinished(user);
                        int code = user.getErrCode();

                        if (code != 0) {
                            ToastHelper.showToast(context, user.getErrMsg());
                        } else {
                            updateHeader(user.getUserInfo());
                        }
                    }

                    @Override
                    public void onFinished(Object result) {
                        onUserLoaded((OtherUser) result);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the per-second clock only for the owner of a room whose status is 1; for everyone
     * else elapsedMillis stays 0.
     */
    private void startClock() {
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        if (room.getStatus() == 1
                && room.getUid() == AppUtils.getUid(UApp.getInstance())) {
            handler.post(clockRunnable);
        }
    }

    private void showRankDialog() {
        if (rankDialog == null) {

            rankDialog = new GiftRankDialog(getActivity(), room.getUid());
        }

        rankDialog.show();
    }

    /**
     * Counted in whole seconds by clockRunnable, so the value is always a multiple of 1000.
     */
    public long getElapsedMillis() {
        return elapsedMillis;
    }

    /**
     * Searches the current list linearly and returns null when no id matches; each call also
     * records an analytics event.
     */
    public UserInfo findUserById(long userId) {
        trackEvent("获取用户信息", "获取用户信息");

        for (UserInfo user : userList) {
            if (user.getUserId() == userId) {
                return user;
            }
        }
        return null;
    }

    /**
     * Ignored when the room status is 0. A progress of exactly 1.0f hides the bar and any other
     * value shows it.
     */
    public void setPacketProgress(float process) {
        if (room.getStatus() != 0) {
            packetProgress.setProgress(process);
            if (process == 1.0f) {
                packetProgress.setVisibility(View.GONE);
            } else {
                packetProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setWatchCount(int count) {
        if (watchCountView != null) {
            watchCountView.setText("" + count);
        }
    }

    /**
     * Applies a server message. Nonempty text content replaces the watch count, and an attached
     * tourist list replaces userList and is re-sorted.
     */
    public void handleMessage(UlalaMsg msg) {
        if (!TextUtils.isEmpty(msg.getMsgContent())) {
            watchCountView.setText(msg.getMsgContent());
        }

        if (msg.getTouristList() != null) {
            // Refresh at most every 5 seconds and only while the list is not scrolling
            if (System.currentTimeMillis() - lastRefreshTime < 5000
                    || scrollState != 0) {
                // A dropped update is not queued, so the list only changes when a later message
                // passes both checks.
                return;
            }

            lastRefreshTime = System.currentTimeMillis();

            userList.clear();
            userList.addAll(msg.getTouristList());
            sortUsers();
        }
    }

    public void trackEvent(String key, String label) {
        try {
            TCAgent.onEvent(getActivity(), key, label);
        } catch (Exception e) {

        }
    }

    /**
     * Merges new viewers into the list. removeDuplicateUsers first drops existing entries with the
     * same ids, so users already present are replaced, not duplicated.
     */
    public void addUsers(List<UserInfo> users) {
        if (users != null) {
            removeDuplicateUsers(users);
            userList.addAll(users);

            if (watchCountView != null) {
                // The count uses the shown text plus the new users only when the sum is above 200;
                // otherwise the real list size is shown. Example: "198" plus 5 gives "203", while
                // "50" plus 3 with 48 entries in the list shows "48".
                int watchCount = AppUtils.parseIntSafe(watchCountView.getText().toString());
                watchCount += users.size();
                if (watchCount > 200) {
                    watchCountView.setText("" + watchCount);
                } else {
                    watchCountView.setText(userList.size() + "");
                }
            }
            sortUsers();
        }
    }

    /**
     * Exceptions are caught because the views may already be null after onDestroy or clearViews.
     */
    public void showViews() {
        try {
            ownerLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            showRankView.setVisibility(View.VISIBLE);
            // The clock label is shown only to the owner of a room whose status is 1, matching
            // startClock.
            if (room.getStatus() == 1 && room.getUid() == AppUtils.getUid(UApp.getInstance())) {
                timeView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list with the given users; null is treated as an empty list.
     */
    public void setUsers(List<UserInfo> userList) {
        if (userList == null) {
            userList = new ArrayList<>();
        }
        this.userList.clear();
        this.userList.addAll(userList);
        sortUsers();
    }

    /**
     * Unlike showViews, this hides timeView without checking the room status.
     */
    public void hideViews() {
        try {
            ownerLayout.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            showRankView.setVisibility(View.INVISIBLE);
            timeView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes from userList every entry whose id appears in users and lowers the shown count by
     * the number removed. The result has a floor of 0, and the same 200 threshold as addUsers
     * decides what text is shown.
     */
    public void removeDuplicateUsers(List<UserInfo> users) {
        if (users == null || users.size() == 0)
            return;
        int size = users.size();
        // The map is used only as a set of ids in string form.
        Map<String, String> userIds = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String id = String.valueOf(users.get(i).getUserId());
            userIds.put(id, id);
        }
        int removeSize = 0;
        for (int i = 0; i < this.userList.size(); ) {
            if (userIds.containsKey(String.valueOf(this.userList.get(i).getUserId()))) {
                this.userList.remove(i);
                removeSize++;
            } else {
                i++;
            }
        }
        if (watchCountView != null) {
            int watchCount = AppUtils.parseIntSafe(watchCountView.getText().toString());
            int newWatchCount = watchCount - removeSize;
            newWatchCount = newWatchCount > 0 ? newWatchCount : 0;
            if (newWatchCount > 200) {
                watchCountView.setText("" + newWatchCount);
            } else {
                watchCountView.setText(userList.size() + "");
            }

            // When the count drops from above 10 to below 10, the first page is reloaded. Example:
            // 12 minus 3 gives 9, which triggers a reload; landing on exactly 10 does not.
            if(watchCount > 10 && newWatchCount < 10){
                loadTourists(1);
            }

        }
        sortUsers();
    }

    /**
     * Draws one avatar per entry in the enclosing fragment's userList; the count is 0 once
     * clearViews has set the list to null.
     */
    class HeadImgAdapter extends RecyclerView.Adapter<HeadImgViewHolder> {

        private OnItemClickListener listener;

        public HeadImgAdapter(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return userList == null ? 0 : userList.size();
        }

        @Override
        public HeadImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(HeadImgViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(final HeadImgViewHolder holder, final int position) {
            UserInfo user = userList.get(position);
            if (user != null) {
                String url = user.getHeadImgUrl();
                holder.avator.setUser(user);
            }
        }

        /**
         * Inflates with the fragment's context, which onAttach sets.
         */
        public HeadImgViewHolder createHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_room_headimg, group, false);
            return new HeadImgViewHolder(view, listener);
        }
    }

    /**
     * Holds one avatar cell; tapping anywhere in the item records an analytics event and passes
     * the item's position to the click listener.
     */
    class HeadImgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private UserAvator avator;
        private OnItemClickListener listener;

        public HeadImgViewHolder(View view, OnItemClickListener listener) {
            super(view);
            avator = (UserAvator) view.findViewById(R.id.avator);
            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            trackEvent("点击观看者头像", "点击观看者头像");
            if (listener != null) {
                listener.onItemClick(view, getPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Records the scroll state so that handleMessage skips list refreshes while the strip is
     * moving.
     */
    public class RoomScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * Drops the list and view references and releases the packet progress bar; later calls see a
     * null userList and an adapter count of 0.
     */
    public void clearViews() {
        try {
            if (userList != null) {
                userList.clear();
                userList = null;
            }
        } catch (Exception e) {
            userList = null;
        }
        try {
            listener = null;
            adapter = null;
            recyclerView = null;
            watchCountView = null;
            nameView = null;
            followView = null;
            showRankView = null;
            if (packetProgress != null) {
                packetProgress.release();
            }
            packetProgress = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener, or attaching throws a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.follow:
                trackEvent("关注", "关注");
                // The follow button is disabled before the host is told, so it cannot be tapped
                // again from this fragment.
                v.setEnabled(false);
                if (listener != null) {
                    listener.onFollowClick(v);
                }
                break;
            case R.id.show_rank:
                trackEvent("金币排行", "金币排行");
                showRankDialog();
                break;
            case R.id.report:
                if (listener != null) {
                    listener.onReportClick(v);
                }
                break;
            case R.id.packet_progress:
                ToastHelper.showToastRes(getContext(), R.string.packet_diliver_soon);
                break;
            // Opens the mission screen and hides the gift box icon for the rest of this view's
            // life.
            case R.id.gift_box:
                startActivity(new Intent(this.getContext(), MissionActivity.class));
                giftBoxView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The room must be read here, before onCreateView, because bindViews uses it.
            room = (RoomInfo) getArguments().getSerializable("roomInfo");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_room_top, container, false);
        // loadRoomOwner runs after binding because updateHeader writes to the views bound here.
        bindViews(view);
        loadRoomOwner();

        return view;
    }

    @Override
    public void onDestroy() {
        try {
            if (handler != null) {
                // Removing all callbacks stops clockRunnable, which would otherwise keep reposting
                // itself.
                handler.removeCallbacksAndMessages(null);
            }
            if (recyclerView != null) {
                recyclerView.removeAllViews();
                recyclerView = null;
            }
            showRankView = null;
            ownerLayout = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Refetches only the owner header; the viewer list is left as it is.
     */
    public void refresh() {
        loadRoomOwner();
    }

    /**
     * Implemented by the host activity, which handles follow and report.
     */
    public interface OnFragmentInteractionListener {

        void onFollowClick(View view);

        void onReportClick(View view);
    }
}
