/*
 * Shows a profile card for one user inside an activity. The constructor finds the views, wires
 * their click handling and starts an asynchronous lookup of the user for the given viewer;
 * bindUser fills the card once the result arrives. Until then userInfo stays null and onClick
 * ignores every tap. Follow, unfollow and report requests go through the data service, and each
 * success is reported back to the hosting activity when it implements UserActionListener. Other
 * taps open the profile, following, fans and gold screens, the guardian purchase dialog or the
 * room management dialog.
 */
package com.ralvavio.ulala.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.BalalaGoldActivity;
import com.ralvavio.ulala.activity.FansActivity;
import com.ralvavio.ulala.activity.FollowListActivity;
import com.ralvavio.ulala.activity.UserInfoActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.OtherUser;
import com.ralvavio.ulala.common.ResponseError;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.SimpleUserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;

import java.util.List;

public class UserInfoDialog extends ActivityDialog implements View.OnClickListener {
  private long userId;
  private long viewerId;
  /**
   * Tells the follow button whether to send a follow or an unfollow request. It is set from the
   * loaded user and changed only after a request succeeds.
   */
  private boolean followed = false;
  private Activity activity;
  private UserInfo userInfo;
  private UserAvator avatarView;
  private TextView idView, nameView, followingCountView, fansCountView, sendTotalView, goldTotalView, signatureView;
  private TextView reportView, followView, locationView;
  private LinearLayout dividerView;
  private ImageView genderView, levelTagView,adminRoleView;
  /**
   * Set only when the hosting activity implements the interface; otherwise it stays null and the
   * callbacks are skipped.
   */
  private UserActionListener listener;
  /**
   * Passed to profile screens as the roomsts extra; it stays -1 unless setRoomStatus is called
   * before the tap.
   */
  private int roomStatus = -1;
  private View manageView;

  public UserInfoDialog(Activity activity, long userId, long viewerId) {
    super(activity);
    this.userId = userId;
    this.activity = activity;
    this.viewerId = viewerId;
    if (activity instanceof UserActionListener) {
      this.listener = (UserActionListener) activity;
    }
    // init looks up views, so the content view must already be in place when this constructor body
    // runs.
    init();
  }

  private void loadUser(long uid, long viewerId) {
    // Both ids are sent as decimal strings. The callback casts the result to OtherUser; a non-zero
    // error code shows its message as a toast and leaves the card unbound.
    DataService.getInstance(activity).getUserById(uid + "", viewerId + "", new ServiceCallback() {
      @Override
      public void onFinished(Object result) {
        super.onFinished(result);
        onUserLoaded((OtherUser) result);
      }

      public void onUserLoaded(OtherUser user) {
        if (user.getErrCode() != 0) {
          ToastHelper.showToast(activity, user.getErrMsg());
        } else {
          bindUser(user.getUserInfo());
        }
      }
    });
  }

  private void bindUser(UserInfo user) {
    this.userInfo = user;
    avatarView.setUser(user);
    // The numeric user number is turned into text before it goes into the id format string.
    idView.setText(String.format(activity.getString(R.string.user_info_id), user.getBNo() + ""));
    genderView.setImageResource(user.getSex() == 1 ? R.drawable.global_male : R.drawable.global_female);
    // Level 0 hides the level tag; any other level gets its drawable through AppUtils.
    if (user.getLevel() == 0) {
      levelTagView.setVisibility(View.GONE);
    } else {
      levelTagView.setImageResource(AppUtils.getLevelDrawableId(getContext(), user.getLevel()));
    }
    if (!TextUtils.isEmpty(user.getSignature())) {
      signatureView.setText(user.getSignature());
    }
    nameView.setText(user.getNickName());
    followingCountView.setText(AppUtils.formatCount(user.getFollowerTotal()));
    fansCountView.setText(AppUtils.formatCount(user.getBefollowerTotal()));

    if (!TextUtils.isEmpty(user.getSignature())) {
      signatureView.setText(user.getSignature());
    }

    // Only the followed state is applied here; if the loaded user is not followed, the button
    // keeps its current text and flag.
    if (user.isFollower()) {
      followView.setText(R.string.followed);
      followed = true;
    }

    // The self check is repeated with the loaded user id, so on one's own card follow and report
    // stay disabled and the divider stays hidden.
    if (user.getUserId() == AppUtils.getUid(UApp.getInstance())) {
      followView.setEnabled(false);
      reportView.setEnabled(false);
      dividerView.setVisibility(View.GONE);
    } else {
      dividerView.setVisibility(View.VISIBLE);
    }

    // 送出的钻石
    sendTotalView.setText(AppUtils.formatCount(user.getDiamondUseTotal()));
    // 金币总数
    goldTotalView.setText(AppUtils.formatCount(user.getGoldTotal()));
    // User location
    if (!TextUtils.isEmpty(user.getAddressStr())) {
      // The location row is made visible only when an address is present; otherwise its visibility
      // is left unchanged.
      locationView.setText(user.getAddressStr());
      locationView.setVisibility(View.VISIBLE);
    }

    // At most two guardians are shown, in slot views guard_1 and guard_2 and wing views wings_no1
    // and wings_no2, all looked up by name. Each filled slot stores its guardian as the view tag
    // and starts its wings animation. With one guardian, len is 1, so guard_2 gets no tag, and
    // tapping it opens the purchase dialog.
    List<SimpleUserInfo> guardList = user.getGuardian();
    if (user.getGuardian() != null) {
      Resources resources = activity.getResources();
      String packName = activity.getPackageName();
      int len = Math.min(guardList.size(), 2);
      for (int i = 0; i < len; i++) {
        int resId = resources.getIdentifier("guard_" + (i + 1), "id", packName);
        UserAvator guardView = (UserAvator) findViewById(resId);
        guardView.setTag(guardList.get(i));
        guardView.setUser(guardList.get(i));

        resId = resources.getIdentifier("wings_no" + (i + 1), "id", packName);
        ImageView wingsView = (ImageView) findViewById(resId);
        AnimationDrawable drawable = (AnimationDrawable) wingsView.getDrawable();
        drawable.start();
      }
    }
    // Both slots get the click listener even when empty, because an empty slot is where a guardian
    // is bought.
    findViewById(R.id.guard_1).setOnClickListener(this);
    findViewById(R.id.guard_2).setOnClickListener(this);

    // The manage entry appears only for a positive room permission, and the same value is later
    // passed on to the management dialog.
    if(user.getRoomPermission()>0){
      manageView.setVisibility(View.VISIBLE);
    }else{
      manageView.setVisibility(View.GONE);
    }
    // Levels 10 and 30 each map to a badge image; any other value hides the badge.
    if(user.getRoomAdminLevel()==10){//超管
      adminRoleView.setVisibility(View.VISIBLE);
      adminRoleView.setImageResource(R.drawable.chaoguan);
    }else if(user.getRoomAdminLevel()==30){//警察
      adminRoleView.setVisibility(View.VISIBLE);
      adminRoleView.setImageResource(R.drawable.jingcha);
    }else{
      adminRoleView.setVisibility(View.GONE);
    }

  }

  private void init() {
    findViews();
    // Loading starts only after findViews, because bindUser writes into the views that findViews
    // assigns.
    loadUser(userId, viewerId);
  }

  private void findViews() {
    avatarView = (UserAvator) findViewById(R.id.avator);
    idView = (TextView) findViewById(R.id.id);
    nameView = (TextView) findViewById(R.id.name);
    genderView = (ImageView) findViewById(R.id.gender);
    levelTagView = (ImageView) findViewById(R.id.level_tag);

    fansCountView = (TextView) findViewById(R.id.num_fans);
    followingCountView = (TextView) findViewById(R.id.num_follow);
    sendTotalView = (TextView) findViewById(R.id.tv_send_total);
    signatureView = (TextView) findViewById(R.id.signature);
    followView = (TextView) findViewById(R.id.follow);
    TextView homepageView = (TextView) findViewById(R.id.homepage);
    reportView = (TextView) findViewById(R.id.reprot);
    locationView = (TextView) findViewById(R.id.location);
    dividerView = (LinearLayout) findViewById(R.id.lydivider);
    goldTotalView = (TextView) findViewById(R.id.tv_gold_total);
    LinearLayout followLayout = (LinearLayout) findViewById(R.id.ly_follow);
    LinearLayout fansLayout = (LinearLayout) findViewById(R.id.ly_fans);
    LinearLayout starLayout = (LinearLayout) findViewById(R.id.ly_star);
    avatarView.setOnClickListener(this);
    followView.setOnClickListener(this);
    homepageView.setOnClickListener(this);
    reportView.setOnClickListener(this);
    followLayout.setOnClickListener(this);
    fansLayout.setOnClickListener(this);
    starLayout.setOnClickListener(this);


    // The own-card check uses the requested id and runs before loading, so the buttons are already
    // disabled while data is pending.
    if (userId == AppUtils.getUid(UApp.getInstance())) {
      followView.setEnabled(false);
      reportView.setEnabled(false);
      dividerView.setVisibility(View.GONE);
    } else {
      dividerView.setVisibility(View.VISIBLE);
    }

    // Both wing animations are stopped up front, so only the slots later bound to a guardian
    // animate.
    stopGuardWings();

    manageView=findViewById(R.id.manage);
    manageView.setOnClickListener(this);
    adminRoleView=(ImageView)findViewById(R.id.admin_role);

  }

  private void stopGuardWings() {
    Resources resources = activity.getResources();
    String packName = activity.getPackageName();
    // i takes the values 0 and 1, giving the names wings_no1 and wings_no2. The drawable of each
    // view must be an AnimationDrawable, or the cast fails.
    for (int i = 0; i < 2; i++) {
      int resId = resources.getIdentifier("wings_no" + (i + 1), "id", packName);
      ImageView wingsView = (ImageView) findViewById(resId);
      AnimationDrawable drawable = (AnimationDrawable) wingsView.getDrawable();
      drawable.stop();
    }
  }

  private void followUser() {
    // On error code 0 the button switches to the followed text, the flag flips and the listener is
    // told; any other code changes nothing and shows no message.
    DataService.getInstance(activity).follow(userId, new ServiceCallback() {
      @Override
      public void onFinished(Object result) {
        super.onFinished(result);
        handleResponse((ResponseError) result);
      }

      public void handleResponse(ResponseError response) {
        if (response.getErrCode() == 0) {
          ToastHelper.showToastRes(activity, R.string.follow_success);
          followView.setText(R.string.followed);
          followed = true;
          if (listener != null) {
            listener.onFollowed(userId);
          }
        }
      }
    });
  }

  private void unfollowUser() {
    // Works like followUser in reverse: a success puts back the follow text, clears the flag and
    // notifies the listener.
    DataService.getInstance(activity).unfollow(userId, new ServiceCallback() {
      @Override
      public void onFinished(Object result) {
        super.onFinished(result);
        handleResponse((ResponseError) result);
      }

      public void handleResponse(ResponseError response) {
        if (response.getErrCode() == 0) {
          ToastHelper.showToastRes(activity, R.string.unfollow_success);
          followView.setText(R.string.global_follow);
          followed = false;
          if (listener != null) {
            listener.onUnfollowed(userId);
          }
        }
      }
    });
  }

  private void openUserProfile() {
    // Opens the full profile of this card's user and passes the room status along.
    Intent profileIntent = new Intent(activity, UserInfoActivity.class);
    profileIntent.putExtra("uid", userId);
    profileIntent.putExtra("roomsts", roomStatus);
    activity.startActivity(profileIntent);
  }

  private void reportUser() {
    // A failed report shows the server's message. A success disables the report button, so the
    // same card cannot send the report a second time.
    DataService.getInstance(activity).report(userId, new ServiceCallback() {
      @Override
      public void onFinished(Object result) {
        super.onFinished(result);
        handleResponse((ResponseError) result);
      }

      public void handleResponse(ResponseError result) {
        if (result.getErrCode() != 0) {
          ToastHelper.showToast(activity, result.getErrMsg());
        } else {
          ToastHelper.showToastRes(activity, R.string.add_report_success);
          reportView.setEnabled(false);
          if (listener != null) {
            listener.onReported(userId);
          }
        }
      }
    });
  }

  @Override
  public void initContentView() {
    // The card's width matches the parent and its height wraps the content.
    setContentView(View.inflate(getContext(), R.layout.layout_user_info_dialog, null),
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  public void setRoomStatus(int status) {
    roomStatus = status;
  }

  @Override
  public void onClick(View v) {
    // Taps that come before the user has loaded are ignored, since most actions need userInfo.
    if (userInfo == null)
      return;
    switch (v.getId()) {
      case R.id.avator:
      case R.id.homepage:
        openUserProfile();
        break;
      case R.id.follow:
        if (followed) {
          unfollowUser();
        } else {
          followUser();
        }
        break;
      case R.id.guard_1:
      case R.id.guard_2:
        // 我要买守护
        if (activity.isDestroyed() || activity.isFinishing() || userInfo == null)
          break;

        // A null tag marks an empty guardian slot, which opens the purchase dialog; a tagged slot
        // opens that guardian's profile.
        if (v.getTag() == null) {
          final GuardBuyDialog dialog = new GuardBuyDialog(activity, userInfo);
          dialog.setOnGuardBoughtListener(new GuardBuyDialog.OnGuardBoughtListener() {
            @Override
            public void onGuardBought() {
              dialog.dismiss();
              // Reloading the user refreshes the card after a purchase, including the guardian
              // slots.
              loadUser(userId, viewerId);
            }
          });
          dialog.show();
        } else {
          SimpleUserInfo guardian = (SimpleUserInfo) v.getTag();
          Intent guardianIntent = new Intent(activity, UserInfoActivity.class);
          guardianIntent.putExtra("uid", guardian.getUserId());
          guardianIntent.putExtra("roomsts", roomStatus);
          activity.startActivity(guardianIntent);
        }
        break;
      case R.id.ly_follow:
        Intent followIntent = new Intent(activity, FollowListActivity.class);
        followIntent.putExtra("uid", userId);
        activity.startActivity(followIntent);
        break;
      case R.id.ly_fans:
        Intent fansIntent = new Intent(activity, FansActivity.class);
        fansIntent.putExtra("uid", userId);
        activity.startActivity(fansIntent);
        break;
      case R.id.ly_star:
        Intent goldIntent = new Intent(activity, BalalaGoldActivity.class);
        goldIntent.putExtra("uid", userId);
        activity.startActivity(goldIntent);
        break;
      case R.id.reprot:
        reportUser();
        break;
      case R.id.manage:
        // Opens room management for this user, using the permission value from the loaded data.
        new RoomManageDialog(activity,userId,userInfo.getRoomPermission()).show();
        break;
    }
  }

  public interface UserActionListener {
    void onFollowed(long uid);

    void onUnfollowed(long uid);

    void onReported(long uid);
  }


}
