/*
 * Shows the signed-in user's profile: counts, level, signature, guardians and entry points to
 * related screens. onCreateView binds every view first, then loadUserInfo paints the locally
 * stored user info at once and replaces it with a fresh copy fetched by uid, which is also saved
 * back locally. A broadcast receiver registered on the attached context reloads the profile when
 * user info changes and switches the message icon when a system message arrives. Taps on all
 * clickable views go to onClick, which picks a screen or web page by view id. The static
 * viewsReady flag is shared by every instance and gates loading until views are bound.
 */
package com.ralvavio.ulala.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.BalalaGoldActivity;
import com.ralvavio.ulala.activity.ChargeActivity;
import com.ralvavio.ulala.activity.DynamicViewActivity;
import com.ralvavio.ulala.activity.FansActivity;
import com.ralvavio.ulala.activity.FollowListActivity;
import com.ralvavio.ulala.activity.NewGiftActivity;
import com.ralvavio.ulala.activity.UserInfoActivity;
import com.ralvavio.ulala.activity.WebActivity;
import com.ralvavio.ulala.activity.me.MeLiveActivity;
import com.ralvavio.ulala.activity.me.MissionActivity;
import com.ralvavio.ulala.activity.me.SetupActivity;
import com.ralvavio.ulala.activity.setting.EditMainActivity;
import com.ralvavio.ulala.activity.setting.EditSignatureActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.OtherUser;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.SimpleUserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.view.UserAvator;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class ProfileFragment extends Fragment implements View.OnClickListener
{
    /**
     * Static, so it is shared by every ProfileFragment instance; bindViews sets it and onDestroy
     * clears it.
     */
    private static boolean viewsReady = false;
    private Context context;
    private View rootView;
    private BroadcastReceiver receiver;
    private TextView usernameText;
    private TextView idText;
    private UserAvator avator;
    private ImageView genderIcon;
    private ImageView levelIcon;
    private TextView followText;
    private TextView fansText;
    private TextView liveText;
    private TextView goldText;
    private TextView gemText;
    private TextView giftText;
    private TextView signatureText;
    private TextView levelText;
    private View dotView;
    private ImageView msgIcon;
    private View giftDot;

    private void loadUserInfo() {
        // Without bound views, showUserInfo would write into null fields, so nothing is loaded
        // before bindViews has run.
        if (!viewsReady) return;

        // Stored info is shown first so the screen is filled while the server request is still
        // running.
        UserInfo info = AppUtils.getUserInfo(getContext());
        showUserInfo(info);

        // The uid is turned into a string by appending an empty string, as getUserById takes a
        // string id.
        DataService.getInstance(this.context).getUserById(AppUtils.getUid(this.context) + "", new ServiceCallback()
        {
            public void onUserLoaded(OtherUser user) {
                super.onFinished(user);

                // The reply can arrive after the fragment has left its activity; in that case the
                // result is dropped.
                if (isDetached()) return;

                // Only an errCode of 0 updates the screen and the stored copy; any other code
                // leaves both unchanged.
                if (user.getErrCode() == 0) {
                    ProfileFragment.this.showUserInfo(user.getUserInfo());
                    AppUtils.saveUserInfo(user.getUserInfo());
                }
            }

            @Override
            public void onFinished(Object result) {
                onUserLoaded((OtherUser) result);
            }
        });
    }

    private void bindViews(View rootView) {
        msgIcon = (ImageView)rootView.findViewById(R.id.msg);
        // The new-message icon is chosen from the stored count, before any fresh data has been
        // fetched.
        if (AppUtils.getUserInfo(getContext()).getSystemMessage() > 0) {
            msgIcon.setImageResource(R.drawable.ic_msg_new);
        }
        msgIcon.setOnClickListener(this);

        this.avator = ((UserAvator)rootView.findViewById(R.id.avator));
        this.avator.setOnClickListener(this);

        View editBtn = rootView.findViewById(R.id.edit);
        editBtn.setOnClickListener(this);

        this.idText = ((TextView)rootView.findViewById(R.id.txt_id));
        this.usernameText = ((TextView)rootView.findViewById(R.id.text_username));
        this.genderIcon = ((ImageView)rootView.findViewById(R.id.img_gender));
        this.levelIcon = ((ImageView)rootView.findViewById(R.id.level_tag));
        View followBtn = rootView.findViewById(R.id.btn_follow);
        followBtn.setOnClickListener(this);
        this.followText = ((TextView)rootView.findViewById(R.id.txt_follow));
        View levelBtn = rootView.findViewById(R.id.btn_level);
        levelBtn.setOnClickListener(this);
        this.levelText = ((TextView)rootView.findViewById(R.id.level_text));
        View fansBtn = rootView.findViewById(R.id.btn_fans);
        fansBtn.setOnClickListener(this);
        this.fansText = ((TextView)rootView.findViewById(R.id.txt_fans));
        View liveBtn = rootView.findViewById(R.id.btn_live);
        liveBtn.setOnClickListener(this);
        this.liveText = ((TextView)rootView.findViewById(R.id.live_nb));

        LinearLayout goldLayout = (LinearLayout)rootView.findViewById(R.id.btn_gold);
        goldLayout.setOnClickListener(this);
        this.goldText = ((TextView)rootView.findViewById(R.id.gold_nb));
        LinearLayout gemLayout = (LinearLayout)rootView.findViewById(R.id.btn_gem);
        gemLayout.setOnClickListener(this);
        this.gemText = ((TextView)rootView.findViewById(R.id.gem_nb));
        View giftBtn = rootView.findViewById(R.id.gift);
        giftBtn.setOnClickListener(this);

        LinearLayout setupBtn = (LinearLayout)rootView.findViewById(R.id.eidt_setup);
        setupBtn.setOnClickListener(this);

        View missionBtn = rootView.findViewById(R.id.btn_mission);
        missionBtn.setOnClickListener(this);
        View incomeBtn = rootView.findViewById(R.id.btn_income_exchage);
        incomeBtn.setOnClickListener(this);
        this.giftText = ((TextView)rootView.findViewById(R.id.gift_nb));

        dotView = rootView.findViewById(R.id.dot);

        viewsReady = true;

        this.signatureText = ((TextView)rootView.findViewById(R.id.signature));
        this.signatureText.setOnClickListener(this);

        giftDot = rootView.findViewById(R.id.red_dot_gift);

        RelativeLayout topLayout = (RelativeLayout)rootView.findViewById(R.id.layout_top);
        // The top bar gets status-bar padding once, when the views are bound.
        applyStatusBarPadding(topLayout);
    }

    private void showUserInfo(UserInfo info) {
        // Returns early when the fragment is not attached, since getResources and getString below
        // need an attached fragment.
        if (!isAdded()) return;

        if (info == null) return;

        this.idText.setText(info.getBNo() + "");
        avator.setUser(info);
        this.usernameText.setText(info.getNickName());

        // A sex value of 0 picks the female icon; any other value picks the male icon.
        this.genderIcon.setImageResource(info.getSex() == 0 ? R.drawable.ic_userinfo_female : R.drawable.ic_userinfo_male);

        int lv = info.getLevel();
        // Level 0 hides the tag; level 5, for example, looks up the drawable named level_5 in this
        // package and shows it.
        if (lv == 0) {
            levelIcon.setVisibility(View.GONE);
        } else {
            int id = getResources().getIdentifier("level_" + lv, "drawable",
                    getContext().getPackageName());
            levelIcon.setVisibility(View.VISIBLE);
            levelIcon.setImageResource(id);
        }

        this.followText.setText(AppUtils.formatCount(info.getFollowerTotal()));
        this.fansText.setText(AppUtils.formatCount(info.getBefollowerTotal()));
        this.liveText.setText(AppUtils.formatCount(info.getLiveTotal()));

        this.goldText.setText(AppUtils.formatCount(info.getGoldTotal()));
        this.gemText.setText(AppUtils.formatCount(info.getDiamondTotal()));
        this.giftText.setText(info.getGiftTotal() + "");

        // This only ever turns the gift dot on; onClick reads its visibility to tell the gift
        // screen whether to show a dot.
        if (info.getUnfilledTotal() > 0) {
            giftDot.setVisibility(View.VISIBLE);
        }

        // An empty or null signature falls back to the global_sign string.
        if (!TextUtils.isEmpty(info.getSignature())) {
            this.signatureText.setText(info.getSignature());
        } else {
            this.signatureText.setText(R.string.global_sign);
        }

        this.levelText.setText(String.format(getString(R.string.lv_d), info.getLevel()));

        List<SimpleUserInfo> guardian = info.getGuardian();
        Resources resources = getResources();
        String packageName = getContext().getPackageName();

        int id;
        if ((guardian != null) && (guardian.size() > 0)) {
            // At most two guardians are shown, because the layout has two slots.
            int totalCount = Math.min(guardian.size(), 2);
            for (int i = 0; i < totalCount; i++) {
                SimpleUserInfo simpleUser = guardian.get(i);
                // Slot views are found by built names: index 0 maps to ic_no1 and wings_no1, index
                // 1 to ic_no2 and wings_no2.
                id = resources.getIdentifier("ic_no" + (i + 1), "id", packageName);
                UserAvator guardianAvatar = (UserAvator)this.rootView.findViewById(id);
                guardianAvatar.setUser(simpleUser);
                id = resources.getIdentifier("wings_no" + (i + 1), "id", packageName);
                ImageView wings = (ImageView)this.rootView.findViewById(id);
                // The wings image must hold an AnimationDrawable, which is started for each filled
                // slot.
                AnimationDrawable drawable = (AnimationDrawable)wings.getDrawable();
                drawable.start();

                // The tag carries the guardian to onClick, which opens that user's info screen.
                guardianAvatar.setTag(simpleUser);
            }
        }

        // Both slots get this fragment as click listener even when empty; onClick ignores a slot
        // whose tag is not a SimpleUserInfo.
        View firstGuardianSlot = this.rootView.findViewById(R.id.ic_no1);
        firstGuardianSlot.setOnClickListener(this);

        View secondGuardianSlot = this.rootView.findViewById(R.id.ic_no2);
        secondGuardianSlot.setOnClickListener(this);
    }

    private boolean checkLogin() {
        boolean isLogin;
        // When the app reports no login, the red dot is shown; the result tells the caller whether
        // a user is logged in.
        if (!UApp.getInstance().isLoggedIn()) {
            this.dotView.setVisibility(View.VISIBLE);
            isLogin = false;
        }
        else {
            isLogin = true;
        }
        return isLogin;
    }

    void applyStatusBarPadding(RelativeLayout titleBar) {
        // Only on API levels above KITKAT is the top padding replaced by status_bar_size, keeping
        // the left, right and bottom padding.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int padding = (int)getResources().getDimension(R.dimen.status_bar_size);
            titleBar.setPadding(titleBar.getPaddingLeft(), padding, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
    }

    public void trackEvent(String category, String action) {
        // Reports the event through TCAgent; any exception is caught so tracking cannot stop the
        // tap from being handled.
        try {
            TCAgent.onEvent(getActivity(), category, action);
        }
        catch (Exception localException)
        {
        }
    }

    public void onAttach(Context ctx)
    {
        // The context is kept for the receiver and the data service, so it is set before
        // onCreateView uses it.
        this.context = ctx;
        super.onAttach(ctx);
    }

    public void onClick(View v) {
        Intent i = null;
        // Each case matches a view id set up in bindViews or showUserInfo; unmatched ids do
        // nothing.
        switch (v.getId()) {
            case R.id.avator:
                // The avatar opens the head image URL from the stored user info, not from the last
                // fetched copy.
                String imgUrl = AppUtils.getUserInfo(UApp.getInstance()).getHeadImgUrl();

                DynamicViewActivity.launch(imgUrl, getActivity());
                break;
            case R.id.edit:
                trackEvent("编辑", "编辑");

                startActivity(new Intent(getActivity(), EditMainActivity.class));
                break;
            case R.id.btn_gem:
                trackEvent("钻石", "钻石");
                startActivity(new Intent(getActivity(), ChargeActivity.class));
                break;
            case R.id.gift:
                trackEvent("礼物", "礼物");

                i = new Intent(getActivity(), NewGiftActivity.class);

                // The dot state is passed on only when it is showing; otherwise the extra is left
                // out.
                if (giftDot.getVisibility() == View.VISIBLE) {
                    i.putExtra("shouldShowDot", true);
                }
                startActivity(i);
                break;
            case R.id.btn_gold:
                trackEvent("金币", "金币");
                startActivity(new Intent(getActivity(), BalalaGoldActivity.class));
                break;
            case R.id.btn_income_exchage:
                // Web pages get the access token appended as a query parameter, e.g.
                // taskIncomeUrl?access-token=abc for token abc.
                WebActivity.start(getActivity(), ServerConfig.taskIncomeUrl + "?access-token=" +
                        AppUtils.getAccessToken(getActivity()), false);
                break;
            case R.id.btn_level:
                WebActivity.start(getActivity(), ServerConfig.userLevelUrl + "?access-token=" +
                        AppUtils.getAccessToken(UApp.getInstance()), false);
                break;
            case R.id.btn_mission:
                startActivity(new Intent(getContext(), MissionActivity.class));
                break;
            case R.id.eidt_setup:
                trackEvent("设置", "设置");
                startActivity(new Intent(getActivity(), SetupActivity.class));
                break;
            case R.id.btn_follow:
                trackEvent("关注者", "关注者");
                startActivity(new Intent(getActivity(), FollowListActivity.class));
                break;
            case R.id.btn_fans:
                trackEvent("粉丝", "粉丝");
                startActivity(new Intent(getActivity(), FansActivity.class));
                break;
            case R.id.btn_live:
                trackEvent("播放历史记录", "播放历史记录");
                startActivity(new Intent(getActivity(), MeLiveActivity.class));
                break;
            case R.id.ic_no1:
            case R.id.ic_no2:
                // Only a slot filled by showUserInfo carries a SimpleUserInfo tag, so empty slots
                // do nothing when tapped.
                if ((v.getTag() instanceof SimpleUserInfo)) {
                    SimpleUserInfo user = (SimpleUserInfo)v.getTag();
                    i = new Intent(getActivity(), UserInfoActivity.class);
                    i.putExtra("uid", user.getUserId());
                    startActivity(i);
                }
                break;
            case R.id.signature:
                startActivity(new Intent(getActivity(), EditSignatureActivity.class));
                break;
            case R.id.msg:
                WebActivity.start(getContext(), ServerConfig.systemMessageUrl + "?access-token=" +
                        AppUtils.getAccessToken(getContext()), true);
                break;
            default:
                break;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(R.layout.fragment_me, container, false);

        // Views are bound before loading, since loadUserInfo checks viewsReady and showUserInfo
        // writes into the bound fields.
        bindViews(this.rootView);

        loadUserInfo();

        // The receiver gets user-info update and new system message broadcasts.
        IntentFilter filter = new IntentFilter("com.ralvavio.ulala.userinfoupdated");
        filter.addAction("com.ralvavio.ulala.new_system_msg");
        // A receiver left from an earlier onCreateView is unregistered first, so only one stays
        // registered on the context.
        if (this.receiver != null)
            this.context.unregisterReceiver(receiver);
        this.receiver = new UserInfoReceiver();
        this.context.registerReceiver(receiver, filter);

        //若发现没有登陆，则显示红点提示
        checkLogin();

        return this.rootView;
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Clearing the shared flag stops loadUserInfo on any instance until views are bound again.
        viewsReady = false;
        if (this.receiver != null)
            this.context.unregisterReceiver(receiver);
    }

    public void onDetach()
    {
        super.onDetach();
    }

    public void onResume()
    {
        super.onResume();
    }

    class UserInfoReceiver extends BroadcastReceiver
    {
        UserInfoReceiver()
        {
        }

        public void onReceive(Context context, Intent intent)
        {
            // The update broadcast triggers a full reload, showing stored info and then the
            // fetched user again.
            if (intent.getAction().equals("com.ralvavio.ulala.userinfoupdated")) {
                loadUserInfo();
            } else if ((intent.getAction().equals("com.ralvavio.ulala.new_system_msg")) &&
                    (intent.getAction().equals("com.ralvavio.ulala.new_system_msg"))) {
                // A new system message only swaps the icon; no data is fetched.
                msgIcon.setImageResource(R.drawable.ic_msg_new);
            }
        }
    }
}
