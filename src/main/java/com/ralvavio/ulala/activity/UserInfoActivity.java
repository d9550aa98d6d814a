/*
 * Shows another user's profile: resolves the user id from the launching intent, binds views, then
 * asks DataService for the user and fills the header, counters, profile fields and up to two
 * guardian slots from the reply. Only after the user is bound does it fetch that user's live
 * rooms, which the list shows newest first by simulating a click on the newest button. The follow
 * and black toggles pick their server call from the followed and blocked flags, and those flags
 * change only when the server answers with errCode 0. A guardian slot either opens that guardian's
 * profile in a new instance of this activity or offers a guard purchase that reloads the whole
 * profile. onDestroy nulls genderIcon, and the user callback skips binding once it is null.
 */
package com.ralvavio.ulala.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.LiveRoomList;
import com.ralvavio.ulala.common.OtherUser;
import com.ralvavio.ulala.common.ResponseError;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.model.SimpleUserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.DividerItemDecoration;
import com.ralvavio.ulala.view.GuardBuyDialog;
import com.ralvavio.ulala.view.UserAvator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Serves as the single click listener for every view registered in bindViews and dispatches on the
 * view id in onClick.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private UserAvator avator;
    private TextView usernameText;
    private ImageView genderIcon;
    private ImageView levelTag;
    private TextView followCountText;
    private TextView fansCountText;
    private TextView ageText;
    private TextView addressText;
    private TextView workText;
    private TextView userIdText;
    private TextView signatureText;
    /**
     * Taken from the "uid" extra and overridden by a "uid" query parameter on the intent data when
     * it parses as a long; stays 0 when neither is present. Every server call and every launched
     * list screen uses it.
     */
    private long userId;
    private View livingView;
    /**
     * Null until the first successful load; replaced on each reload, for example after a guard
     * purchase.
     */
    private UserInfo userInfo;
    /**
     * Read from the "roomsts" extra, defaulting to -1; a value of 1 makes a tap on the living
     * indicator finish this screen instead of opening a room.
     */
    private int roomStatus = -1;
    private View profileTab;
    private View recordingTab;
    private LinearLayout profileLayout;
    private LinearLayout recordingLayout;
    private AppBarLayout appBar;
    private RecyclerView liveList;
    /**
     * Starts as an empty list shared with the adapter; loadLiveRooms swaps in the server list, so
     * the adapter must be handed the new reference, and in-place sorts reorder exactly what the
     * adapter shows.
     */
    private List<RoomInfo> roomList = new ArrayList<>();
    private LiveRoomAdapter liveAdapter;
    /**
     * Both flags decide which server call the follow and black toggles make in onClick.
     */
    private boolean followed = false;//是否已经关注此人
    private boolean blocked = false;//是否已经拉黑此人
    private TextView followText;
    private TextView blackText;
    /**
     * Looked up lazily the first time updateFollowState runs.
     */
    private ImageView followIcon;

    /**
     * The button for the active sort order is disabled and the other one enabled.
     */
    private View hottestButton;
    private View newestButton;

    /**
     * Must run after setContentView and before loadUser, because the server callbacks write into
     * the fields found here.
     */
    private void bindViews() {
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        this.trackEvent("初始化", "初始化");
        avator = (UserAvator) findViewById(R.id.avator);
        usernameText = (TextView) findViewById(R.id.text_username);
        genderIcon = (ImageView) findViewById(R.id.img_gender);
        levelTag = (ImageView) findViewById(R.id.level_tag);

        followCountText = (TextView) findViewById(R.id.txt_follow);
        fansCountText = (TextView) findViewById(R.id.txt_fans);

        ageText = (TextView) findViewById(R.id.age);
        addressText = (TextView) findViewById(R.id.addr);
        workText = (TextView) findViewById(R.id.work);
        userIdText = (TextView) findViewById(R.id.id);
        signatureText = (TextView) findViewById(R.id.signature);
        livingView = (View) findViewById(R.id.iv_isliving);

        profileTab = findViewById(R.id.profile);
        recordingTab = findViewById(R.id.recording);
        View followButton = (View) findViewById(R.id.follow);
        View blockButton = (View) findViewById(R.id.black);

        blackText = (TextView) findViewById(R.id.tv_black);
        followText = (TextView) findViewById(R.id.tv_follow);

        hottestButton =  findViewById(R.id.live_hottest);
        newestButton =  findViewById(R.id.live_newest);
        View followBtn =  findViewById(R.id.btn_follow);
        View fanBtn =  findViewById(R.id.btn_fans);
        View starBtn =  findViewById(R.id.btn_star);

        hottestButton.setOnClickListener(this);
        newestButton.setOnClickListener(this);

        blockButton.setOnClickListener(this);
        followButton.setOnClickListener(this);

        profileLayout = (LinearLayout) findViewById(R.id.ll_profile);
        recordingLayout = (LinearLayout) findViewById(R.id.ll_recording);

        profileTab.setOnClickListener(this);
        recordingTab.setOnClickListener(this);

        avator.setOnClickListener(this);

        liveList = (RecyclerView) findViewById(R.id.lv_live);
        // The adapter is given the same list object as roomList, so sorting roomList reorders the
        // rows.
        liveAdapter = new LiveRoomAdapter(roomList, this);
        liveList.setAdapter(liveAdapter);
        liveList.setLayoutManager(new LinearLayoutManager(this));
        liveList.addItemDecoration(new DividerItemDecoration(0,0,0,1));
        fanBtn.setOnClickListener(this);
        followBtn.setOnClickListener(this);
        starBtn.setOnClickListener(this);

        applyStatusBarPadding();
        // Stops the wing animations of both guardian slots; bindUserInfo restarts only those slots
        // that get a guardian.
        stopWingAnimations();
    }

    /**
     * Fills every profile view from one server reply, sets the follow and black state, fills the
     * guardian slots, then starts loading the user's live rooms.
     */
    private void bindUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        this.trackEvent("成功获取用户信息", "成功获取用户信息");
        avator.setUser(userInfo);

        usernameText.setText(userInfo.getNickName());
        // A sex of 1 picks the male icon; any other value, including 0, picks the female icon.
        genderIcon.setImageResource(userInfo.getSex() == 1 ? R.drawable.ic_userinfo_male : R.drawable.ic_userinfo_female);

        int level = userInfo.getLevel();
        if (level == 0) {
            levelTag.setVisibility(View.GONE);
        } else {
            // The badge drawable is found by name, so level 5 looks up drawable "level_5";
            // getIdentifier returns 0 when no drawable has that name.
            int resId = getResources().getIdentifier("level_" + level, "drawable", getPackageName());
            levelTag.setVisibility(View.VISIBLE);
            levelTag.setImageResource(resId);
        }

        followCountText.setText(AppUtils.formatCount(userInfo.getFollowerTotal()));
        fansCountText.setText(AppUtils.formatCount(userInfo.getBefollowerTotal()));

        TextView goldCount = (TextView)findViewById(R.id.gold_total);
        goldCount.setText(AppUtils.formatCount(userInfo.getGoldTotal()));

        // A non-positive age leaves the age text unchanged.
        if (userInfo.getAge() > 0) { ageText.setText(userInfo.getAge() + ""); }

        addressText.setText(TextUtils.isEmpty(userInfo.getAddressStr()) ? "" : userInfo.getAddressStr());
        userIdText.setText(userInfo.getBNo() + "");

        // Without a signature the default string is shown and visibility is left as the layout set
        // it.
        if (!TextUtils.isEmpty(userInfo.getSignature())) {
            signatureText.setVisibility(View.VISIBLE);
            signatureText.setText(userInfo.getSignature());
        } else {
            signatureText.setText(R.string.default_signature);
        }
        workText.setText(TextUtils.isEmpty(userInfo.getWorkStr()) ? "" : userInfo.getWorkStr());

        livingView.setVisibility(View.GONE);
        // Syncs the followed flag and the follow button with the server's value.
        updateFollowState(userInfo.isFollower());

        // Sets blocked and the button label together so the next tap calls the matching server
        // method.
        if (userInfo.isBlack()) {
            blocked = true;
            blackText.setText(R.string.remove_black);
        } else {
            blocked = false;
            blackText.setText(R.string.global_block);
        }

        livingView.setOnClickListener(this);
        List<SimpleUserInfo> guardian = userInfo.getGuardian();
        Resources res = getResources();
        String pkg = getPackageName();
        // At most two guardians are shown; with three, the first two fill slots ic_no1 and ic_no2
        // and start wings_no1 and wings_no2. Each filled slot keeps its guardian as the view tag,
        // which onClick uses to tell a filled slot from an empty one.
        if (guardian != null && guardian.size() > 0) {
            int numGuardian = Math.min(guardian.size(), 2);

            for (int idx = 0; idx < numGuardian; ++idx) {
                SimpleUserInfo g = guardian.get(idx);
                UserAvator avatar = (UserAvator)findViewById(res.getIdentifier("ic_no" + (idx + 1), "id", pkg));
                avatar.setUser(g);
                AnimationDrawable anim = (AnimationDrawable)(((ImageView)findViewById(
                        res.getIdentifier("wings_no" + (idx + 1), "id", pkg))).getDrawable());
                anim.start();
                avatar.setTag(g);
            }
        }
        // Both slots get the listener whether or not a guardian filled them, since an empty slot
        // leads to the guard purchase.
        findViewById(R.id.ic_no1).setOnClickListener(this);
        findViewById(R.id.ic_no2).setOnClickListener(this);
        // Rooms are refetched on every bind, so a reload after a guard purchase refreshes the room
        // list too.
        loadLiveRooms();
    }

    /**
     * Stores the flag and switches label, label colour and icon between the followed and
     * not-followed looks.
     */
    private void updateFollowState(boolean followed) {
        if (followIcon == null) {
            followIcon = (ImageView) findViewById(R.id.ic_follow);
        }
        this.followed = followed;
        if (followed) {
            followText.setText(R.string.followed);
            followText.setTextColor(getResources().getColor(R.color.colorBalalaRed));
            followIcon.setImageResource(R.drawable.follow);
        } else {
            followText.setText(R.string.global_follow);
            followText.setTextColor(getResources().getColor(R.color.text_color_darker));
            followIcon.setImageResource(R.drawable.unfollow);
        }
    }

    //补偿5.0以上透明通知栏带来的view偏移
    private void applyStatusBarPadding() {
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        // Runs only from API 21 up; the top padding is replaced, not added to, by the status bar
        // dimension, and the other three sides are kept.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            topLayout.setPadding(topLayout.getPaddingLeft(), (int) getResources().getDimension(R.dimen.status_bar_size), topLayout.getPaddingRight(), topLayout.getPaddingBottom());
        }
    }

    /**
     * The id is sent as a decimal string; the reply arrives through the callback below.
     */
    private void loadUser() {
        DataService.getInstance(this).getUserById(userId + "", new ServiceCallback() {
            @Override
            public void onFinished(Object response) {
                onUserLoaded((OtherUser) response);
            }

            // onFinished casts the reply and forwards it here, and the base callback still gets
            // the response through super.onFinished.
            public void onUserLoaded(OtherUser user) {
                super.onFinished(user);
                // A non-zero errCode shows the server message and leaves the screen as it was.
                if (user.getErrCode() != 0) {
                    ToastHelper.showToast(UserInfoActivity.this, user.getErrMsg());
                } else if (genderIcon != null) {
                    bindUserInfo(user.getUserInfo());
                }
            }
        });
    }

    /**
     * Looks up wings_no1 and wings_no2 by name; each ImageView must hold an AnimationDrawable or
     * the cast throws.
     */
    private void stopWingAnimations() {
        Resources res = getResources();
        String pkg = getPackageName();
        int numWings = 2;
        for (int idx = 0; idx < numWings; ++idx) {
            AnimationDrawable anim = (AnimationDrawable)(((ImageView)findViewById(
                    res.getIdentifier("wings_no" + (idx + 1), "id", pkg))).getDrawable());
            anim.stop();
        }
    }

    /**
     * Opens the gold ranking for this profile with userId as the "uid" extra; the star button in
     * onClick calls it as well.
     */
    public void goldRank(View v){
        Intent intent = new Intent(this, BalalaGoldActivity.class);
        intent.putExtra("uid", userId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The full-size avatar can only be opened once userInfo has loaded.
            case R.id.avator:
                if (userInfo != null) {
                    DynamicViewActivity.launch(userInfo.getHeadImgUrl(), this);
                }
                break;
            // Also runs from loadLiveRooms through callOnClick, which gives the first ordering
            // after loading.
            case R.id.live_newest:
                this.trackEvent("点击最新","点击最新");
               //最新
                newestButton.setEnabled(false);
                hottestButton.setEnabled(true);

                //按时间排序
                Collections.sort(roomList, new Comparator<RoomInfo>() {
                    @Override
                    public int compare(RoomInfo lhs, RoomInfo rhs) {
                       return compareByCreatedAt(lhs,rhs);
                    }
                    private int compareByCreatedAt(RoomInfo lhs, RoomInfo rhs){
                       // Newest first with nulls last: createdAt 100 against 200 gives 200 - 100 =
                       // 100, which is positive, so the room created at 200 comes first.
                       return  (lhs == rhs)?0:(lhs == null)?1:(rhs == null)?-1:(int)(rhs.getCreatedAt() - lhs.getCreatedAt());
                    }
                });
                // Same list object again; the notify call is what redraws the rows.
                liveAdapter.setRooms(roomList);
                liveAdapter.notifyDataSetChanged();
                break;
            case R.id.live_hottest:
                this.trackEvent("点击最热","点击最热");
                //最热
                newestButton.setEnabled(true);
                hottestButton.setEnabled(false);

                //按人气排序
                Collections.sort(roomList, new Comparator<RoomInfo>() {
                    @Override
                    public int compare(RoomInfo lhs, RoomInfo rhs) {
                        return compareByUserTotal(lhs,rhs);
                    }
                    // Most viewers first, and a room that is null goes after any that is not:
                    // userTotal 30 against 50 gives 50 - 30 = 20, which is positive, so the room
                    // with 50 comes first.
                    private int compareByUserTotal(RoomInfo lhs, RoomInfo rhs){
                        int result = 1;
                        if(lhs != null){
                           if(rhs == null){
                              result = -1;
                          }else if(!lhs.toString().equals(rhs.toString())){
                               result = rhs.getUserTotal()-lhs.getUserTotal() ;
                          }
                        }
                        return result;
                    }
                });
                liveAdapter.setRooms(roomList);
                liveAdapter.notifyDataSetChanged();
                break;
            case R.id.profile:
                this.trackEvent("基本信息","基本信息");
                showProfileTab();
                break;
            case R.id.recording:
                this.trackEvent("播放历史","播放历史");
                showRecordingTab();
                break;
            // Each tap sends one request, and the label changes only once the server confirms.
            case R.id.follow:
                this.trackEvent("关注","关注");
                if (!followed) {
                    followUser();
                } else {
                    unfollowUser();
                }
                break;
            case R.id.black:
                this.trackEvent("拉黑","拉黑");
                if (!blocked) {
                    block();
                } else {
                    removeBlock();
                }
                break;
            case R.id.btn_follow: {
                this.trackEvent("关注总数","关注总数");
                Intent intent = new Intent(this, FollowListActivity.class);
                intent.putExtra("uid", userId);
                startActivity(intent);
                break;
            }
            case R.id.btn_fans: {
                this.trackEvent("粉丝总数","粉丝总数");
                Intent intent = new Intent(this, FansActivity.class);
                intent.putExtra("uid", userId);
                startActivity(intent);
                break;
            }
            case R.id.btn_star:
                goldRank(v);
                break;
            // A slot whose tag holds a guardian opens that guardian's profile; an untagged slot
            // leads to the guard purchase flow.
            case R.id.ic_no1:
            case R.id.ic_no2:
                if (v.getTag() instanceof SimpleUserInfo) {
                    SimpleUserInfo u = (SimpleUserInfo) v.getTag();
                    Intent intent = new Intent(this, UserInfoActivity.class);
                    intent.putExtra("uid", u.getUserId());
                    startActivity(intent);
                } else {
                    // The viewer cannot guard their own profile; the check compares the stored own
                    // user id with the profile's id.
                    UserInfo me = AppUtils.getUserInfo(this);
                    if (me != null && me.getUserId() == userInfo.getUserId()) {
                        ToastHelper.showToast(this, getString(R.string.guard_self_error));
                    } else {
                        final GuardBuyDialog dialog = new GuardBuyDialog(this, userInfo, R.style.screen_bottom_dialog);
                        // After a purchase the dialog closes and the profile is reloaded, so the
                        // new guardian appears in its slot.
                        dialog.setOnGuardBoughtListener(new GuardBuyDialog.OnGuardBoughtListener() {
                            @Override
                            public void onGuardBought() {
                                dialog.dismiss();
                                loadUser();
                            }
                        });
                        dialog.show();
                    }
                }
                break;

            case R.id.iv_isliving:
                this.trackEvent("直播房间号", "直播房间号");
                // With roomStatus 1 the screen closes and returns to the caller; otherwise
                // openRoom is called for each loaded room whose status is 1.
                if (roomStatus == 1) {
                    finish();
                } else {
                    for (RoomInfo room : roomList) {
                        if (room.getStatus() == 1) {
                            openRoom(room);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        userId = getIntent().getLongExtra("uid", 0);
        // The URI parameter wins over the extra; a value such as "abc" fails to parse, the error
        // is swallowed, and userId keeps the extra's value or 0.
        if (getIntent().getData() != null) {
            String uidStr = getIntent().getData().getQueryParameter("uid");
            if (!TextUtils.isEmpty(uidStr)) {
                try {
                    userId = Long.parseLong(uidStr);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        try {
            roomStatus = getIntent().getIntExtra("roomsts", -1);
        } catch (Exception e) {
            // ignore
        }
        bindViews();
        loadUser();
    }

    @Override
    protected void onDestroy() {
        try {
            if (liveList != null) {
                liveList.removeAllViews();
                liveList = null;
            }
            genderIcon = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * On errCode 0 the server list replaces roomList, goes to the adapter, and the newest click
     * sorts and redraws it; any other code leaves the list unchanged and shows no message.
     */
    private void loadLiveRooms() {
        DataService.getInstance(this).getLiveByUser(userId, new ServiceCallback() {
            @Override
            public void onFinished(Object response) {
                onLiveRoomsLoaded((LiveRoomList) response);
            }

            public void onLiveRoomsLoaded(LiveRoomList response) {
                super.onFinished(response);
                if (response.getErrCode() == 0) {
                    roomList = response.getRoomInfo();
                    liveAdapter.setRooms(roomList);
                    liveAdapter.notifyDataSetChanged();
                    newestButton.callOnClick();
                }
            }
        });
    }

    /**
     * Switches the highlight and the visible section to the profile and expands the app bar with
     * animation; showRecordingTab leaves the app bar as it is.
     */
    private void showProfileTab() {
        profileTab.setBackgroundResource(R.drawable.user_info_tab);
        recordingTab.setBackground(null);

        profileLayout.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.GONE);
        appBar.setExpanded(true, true);
    }

    private void showRecordingTab() {
        recordingTab.setBackgroundResource(R.drawable.user_info_tab);
        profileTab.setBackground(null);

        recordingLayout.setVisibility(View.VISIBLE);
        profileLayout.setVisibility(View.GONE);
    }

    /**
     * On errCode 0 the follow is finished in onFollowSuccess; any other code shows the server
     * message and leaves the button unchanged.
     */
    private void followUser() {
        DataService.getInstance(this).follow(userId, new ServiceCallback() {
            @Override
            public void onFinished(Object response) {
                onFollowResult((ResponseError) response);
            }

            public void onFollowResult(ResponseError error) {
                super.onFinished(error);
                if (error.getErrCode() == 0) {
                    onFollowSuccess();
                } else {
                    ToastHelper.showToast(UserInfoActivity.this, error.getErrMsg());
                }
            }
        });
    }

    /**
     * On errCode 0 the button returns to not-followed and the userinfoupdated broadcast is sent;
     * on failure only the message is shown.
     */
    private void unfollowUser() {
        DataService.getInstance(this).unfollow(userId, new ServiceCallback() {
            @Override
            public void onFinished(Object response) {
                onUnfollowResult((ResponseError) response);
            }

            public void onUnfollowResult(ResponseError error) {
                super.onFinished(error);
                if (error.getErrCode() != 0) {
                    ToastHelper.showToast(UserInfoActivity.this, error.getErrMsg());
                } else {
                    updateFollowState(false);
                    UserInfoActivity.this.sendBroadcast(new Intent("com.ralvavio.ulala.userinfoupdated"));
                }
            }
        });
    }

    /**
     * Same result as a successful unfollow with the values reversed, plus a success toast.
     */
    private void onFollowSuccess() {
        ToastHelper.showToastRes(this, R.string.follow_success);
        updateFollowState(true);
        UserInfoActivity.this.sendBroadcast(new Intent("com.ralvavio.ulala.userinfoupdated"));
    }

    /**
     * On errCode 0 onBlocked flips the flag and the label; on failure the server message is shown.
     */
    private void block() {
        DataService.getInstance(this).addToBlacklist(userId, new ServiceCallback() {
            @Override
            public void onFinished(Object response) {
                onBlockResult((ResponseError) response);
            }

            public void onBlockResult(ResponseError error) {
                super.onFinished(error);
                if (error.getErrCode() != 0) {
                    ToastHelper.showToast(UserInfoActivity.this, error.getErrMsg());
                } else {
                    onBlocked();
                }
            }
        });
    }

    /**
     * On errCode 0 the flag is cleared and the label goes back to the block text.
     */
    private void removeBlock() {
        DataService.getInstance(this).removeBlack(userId, new ServiceCallback() {
            @Override
            public void onFinished(Object response) {
                onRemoveBlockResult((ResponseError) response);
            }

            public void onRemoveBlockResult(ResponseError error) {
                super.onFinished(error);
                if (error.getErrCode() != 0) {
                    ToastHelper.showToast(UserInfoActivity.this, error.getErrMsg());
                } else {
                    blocked = false;
                    blackText.setText(R.string.global_block);
                }
            }
        });
    }

    /**
     * Marks the user as blocked so the next tap on the black button removes the block.
     */
    private void onBlocked() {
        blocked = true;
        blackText.setText(R.string.remove_black);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (roomList == null || roomList.size() == 0 || position >= roomList.size()) {
            return;
        }
        RoomInfo room = roomList.get(position);
        openRoom(room);
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackPageStart(this,"用户信息页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this,"用户信息页面");
    }

    /**
     * Holds the title, date and viewer-count views of one item_userinfo_live row.
     */
    class LiveViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView dateText;
        TextView watchCountText;
        TextView titleText;

        public LiveViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            dateText = (TextView) itemView.findViewById(R.id.date);
            watchCountText = (TextView) itemView.findViewById(R.id.num_watch);
            titleText = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * Draws roomList; setRooms only swaps the reference, so callers must call notifyDataSetChanged
     * afterwards.
     */
    class LiveRoomAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<RoomInfo> rooms = new ArrayList<>();

        public LiveRoomAdapter(List<RoomInfo> rooms, Context context) {
            this.rooms = rooms;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return rooms.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LiveViewHolder holder = createLiveViewHolder(parent, viewType);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LiveViewHolder h = (LiveViewHolder)holder;
            bindLiveViewHolder(h, position);
        }

        /**
         * A null entry leaves the row's views untouched.
         */
        public void bindLiveViewHolder(LiveViewHolder holder, int position) {
            final RoomInfo room = rooms.get(position);
            if (room != null) {
                // An empty title shows as "...".
                holder.titleText.setText(TextUtils.isEmpty(room.getTitle()) ? "..." : room.getTitle());
                // createdAt is in seconds and Date takes milliseconds: 1,500,000,000 becomes
                // 1,500,000,000,000.
                long timestamp = room.getCreatedAt() * 1000L;
                Date date = new Date(timestamp);
                // Formats as yyyy-MM-dd HH:mm in the device's default locale and time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                holder.dateText.setText(formatter.format(date));
                holder.watchCountText.setText(room.getUserTotal() + "");
                // Each row opens its own room, bound when the row is filled.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRoom(room);
                    }

                });
            }
        }

        public void setRooms(List<RoomInfo> rooms) {
            this.rooms = rooms;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public LiveViewHolder createLiveViewHolder(ViewGroup parent, int viewType) {
            // The parent supplies the layout params, but the view is not attached to it, because
            // RecyclerView attaches rows itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_live, parent, false);
            return new LiveViewHolder(view);
        }

    }
}
