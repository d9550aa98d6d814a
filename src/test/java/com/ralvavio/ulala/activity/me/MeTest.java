package com.ralvavio.ulala.activity.me;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.activity.BalalaGoldActivity;
import com.ralvavio.ulala.activity.ChargeActivity;
import com.ralvavio.ulala.activity.DynamicViewActivity;
import com.ralvavio.ulala.activity.FansActivity;
import com.ralvavio.ulala.activity.FollowListActivity;
import com.ralvavio.ulala.activity.GiftSenderListActivity;
import com.ralvavio.ulala.activity.LoginAcitivty;
import com.ralvavio.ulala.activity.NewGiftActivity;
import com.ralvavio.ulala.activity.PersonalInfoActivity;
import com.ralvavio.ulala.activity.ReportActivity;
import com.ralvavio.ulala.activity.UActivity;
import com.ralvavio.ulala.activity.UserInfoActivity;
import com.ralvavio.ulala.activity.WebActivity;
import com.ralvavio.ulala.activity.setting.EditMainActivity;
import com.ralvavio.ulala.activity.setting.EditSignatureActivity;
import com.ralvavio.ulala.fragment.DailyMissionFragment;
import com.ralvavio.ulala.fragment.GiftAuctionFragment;
import com.ralvavio.ulala.fragment.GiftReceivedFragment;
import com.ralvavio.ulala.fragment.GiftSentFragment;
import com.ralvavio.ulala.fragment.MissionMonthlyFragment;
import com.ralvavio.ulala.fragment.MissionOnceFragment;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.xmpp.ConnectionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;

import static com.ralvavio.ulala.activity.me.MeSupport.backendUser;
import static com.ralvavio.ulala.activity.me.MeSupport.click;
import static com.ralvavio.ulala.activity.me.MeSupport.enc;
import static com.ralvavio.ulala.activity.me.MeSupport.get;
import static com.ralvavio.ulala.activity.me.MeSupport.logIn;
import static com.ralvavio.ulala.activity.me.MeSupport.next;
import static com.ralvavio.ulala.activity.me.MeSupport.page;
import static com.ralvavio.ulala.activity.me.MeSupport.profileOf;
import static com.ralvavio.ulala.activity.me.MeSupport.post;
import static com.ralvavio.ulala.activity.me.MeSupport.shownToast;
import static com.ralvavio.ulala.activity.me.MeSupport.started;
import static com.ralvavio.ulala.activity.me.MeSupport.stopCountdown;
import static com.ralvavio.ulala.activity.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's jobs other than editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @After
    public void tearDown() {
        AccessToken.setCurrentAccessToken(null);
        LoginManager.accountUserId = null;
        LoginManager.accountToken = null;
        GoogleApiAvailability.availabilityCode = 0;
    }

    @Test
    public void profileTabShowsTheUserAndOpensItsLinks() throws Exception {
        JSONObject me = logIn("nickName=Mira&diamondTotal=120&goldTotal=30");
        long uid = me.getJSONObject("userInfo").getLong("userId");
        JSONObject guard = logIn("nickName=Gus&diamondTotal=5000");
        post("/guard/buy-guard?access-token=" + guard.getString("accessToken"), "sysGuardId=1&artistId=" + uid);
        post("/follower/create?access-token=" + guard.getString("accessToken"), "userId=" + uid);
        me = logIn("uid=" + uid);

        UActivity home = Robolectric.buildActivity(UActivity.class).setup().get();
        View profile = profileOf(home);
        assertEquals("Mira", text(profile, R.id.text_username));
        assertEquals(me.getJSONObject("userInfo").getString("bNo"), text(profile, R.id.txt_id));
        JSONObject held = backendUser(me);
        assertEquals("120", text(profile, R.id.gem_nb));
        assertEquals(AppUtils.formatCount(held.getLong("goldTotal")), text(profile, R.id.gold_nb));
        assertEquals("1", text(profile, R.id.txt_fans));
        assertEquals("0", text(profile, R.id.txt_follow));
        assertEquals(app.getString(R.string.global_sign), text(profile, R.id.signature));
        // the guardian sits in the first slot with its wings moving
        TestSupport.waitFor(() -> profile.findViewById(R.id.ic_no1).getTag() != null, 5000);
        assertTrue(((AnimationDrawable) ((ImageView) profile.findViewById(R.id.wings_no1)).getDrawable()).isRunning());
        click(profile.findViewById(R.id.ic_no1));
        assertEquals(guard.getJSONObject("userInfo").getLong("userId"),
                started(home, UserInfoActivity.class).getLongExtra("uid", 0));

        int[] links = {R.id.avator, R.id.edit, R.id.signature, R.id.btn_gem, R.id.btn_gold, R.id.gift, R.id.btn_mission,
                R.id.eidt_setup, R.id.btn_follow, R.id.btn_fans, R.id.btn_live, R.id.btn_level, R.id.btn_income_exchage, R.id.msg};
        Class<?>[] screens = {DynamicViewActivity.class, EditMainActivity.class, EditSignatureActivity.class,
                ChargeActivity.class, BalalaGoldActivity.class, NewGiftActivity.class, MissionActivity.class,
                SetupActivity.class, FollowListActivity.class, FansActivity.class, MeLiveActivity.class,
                WebActivity.class, WebActivity.class, WebActivity.class};
        for (int i = 0; i < links.length; i++) {
            click(profile.findViewById(links[i]));
            started(home, screens[i]);
        }

        // a system message switches the message icon
        app.sendBroadcast(new Intent("com.ralvavio.ulala.new_system_msg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_msg_new,
                shadowOf(((ImageView) profile.findViewById(R.id.msg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signingOutClearsTheSessionAndOpensTheLoginScreen() throws Exception {
        logIn("nickName=Sam");
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-id"));
        assertTrue(ConnectionManager.getConnection(AppUtils.getUserInfo(app)) != null);
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();

        click(setup.findViewById(R.id.setup_sign_out));
        TestSupport.waitFor(setup::isFinishing, 5000);
        started(setup, LoginAcitivty.class);
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(ConnectionManager.isLogin());
        assertNull(AppUtils.getAccessToken(app));
        assertEquals(0, AppUtils.getUid(app));
        assertNull(AppUtils.getUserInfo(app));
        assertFalse(((com.ralvavio.ulala.UApp) app).isLoggedIn());
    }

    @Test
    public void settingsClearTheCacheAndOpenFeedbackAboutAndThePlayServicesFix() throws Exception {
        logIn("nickName=Sue");
        File cached = new File(app.getExternalCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        GoogleApiAvailability.availabilityCode = 2;
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertEquals(Formatter.formatFileSize(app, 4096), text(setup, R.id.setup_cc_quantity));

        click(setup.findViewById(R.id.setup_cc));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !cached.exists() && Formatter.formatFileSize(app, 0).equals(text(setup, R.id.setup_cc_quantity)), 5000);

        click(setup.findViewById(R.id.setup_uf));
        String feedback = started(setup, WebActivity.class).getStringExtra("url");
        assertTrue(feedback, feedback.contains("/feedback/index?accessToken=" + AppUtils.getAccessToken(app) + "&"));
        click(setup.findViewById(R.id.setup_au));
        AboutUs about = next(setup, AboutUs.class);
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, text(about, R.id.version_tv));

        // Play services need an update: the row shows and opens Google's dialog
        assertEquals(View.VISIBLE, setup.findViewById(R.id.check_google).getVisibility());
        click(setup.findViewById(R.id.check_google));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bindsAPhoneWithTheTextedCodeAndAFacebookAccount() throws Exception {
        JSONObject login = logIn("nickName=Bea");
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        click(setup.findViewById(R.id.setup_account));
        BindActivity bind = next(setup, BindActivity.class);
        assertEquals(app.getString(R.string.bind_notbind), text(bind, R.id.tv_bindmobile));

        click((View) bind.findViewById(R.id.tv_bindmobile).getParent());
        ShadowActivity.IntentForResult forPhone = shadowOf(bind).getNextStartedActivityForResult();
        PhoneBindActivity phone = Robolectric.buildActivity(PhoneBindActivity.class, forPhone.intent).setup().get();
        // the code goes to the calling code the screen shows
        assertEquals("+62", text(phone, R.id.tv_country_code));
        String number = "81" + (10000000 + new Random().nextInt(89999999));
        ((TextView) phone.findViewById(R.id.et_mobile)).setText(number);
        TextView send = (TextView) phone.findViewById(R.id.btn_send_code);
        click(send);
        TestSupport.waitFor(() -> send.getText().toString().endsWith("(59)"), 5000);
        String code = get("/test/sms-code?countryCode=62&phone=" + number).getString("code");
        ((TextView) phone.findViewById(R.id.et_vcode)).setText(code);
        click(phone.findViewById(R.id.next));
        TestSupport.waitFor(phone::isFinishing, 5000);
        stopCountdown(phone, send);
        shadowOf(bind).receiveResult(forPhone.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        assertEquals(app.getString(R.string.bind_binded), text(bind, R.id.tv_bindmobile));

        LoginManager.accountUserId = "fb" + System.nanoTime();
        LoginManager.accountToken = "fb-token";
        click((View) bind.findViewById(R.id.tv_bindfacebook).getParent());
        TestSupport.waitFor(() -> app.getString(R.string.bind_binded).equals(text(bind, R.id.tv_bindfacebook)), 5000);

        JSONObject user = backendUser(login);
        assertTrue(user.getBoolean("isPhoneBind"));
        assertEquals(number, user.getString("phone"));
        assertTrue(user.getBoolean("isFacebookBind"));
    }

    @Test
    public void aWrongTextedCodeDoesNotBindThePhone() throws Exception {
        JSONObject login = logIn("nickName=Bob");
        PhoneBindActivity phone = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
        String number = "81" + (10000000 + new Random().nextInt(89999999));
        ((TextView) phone.findViewById(R.id.et_mobile)).setText(number);
        TextView send = (TextView) phone.findViewById(R.id.btn_send_code);
        click(send);
        TestSupport.waitFor(() -> send.getText().toString().endsWith("(59)"), 5000);
        String code = get("/test/sms-code?countryCode=62&phone=" + number).getString("code");
        ((TextView) phone.findViewById(R.id.et_vcode)).setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        click(phone.findViewById(R.id.next));
        TestSupport.waitFor(() -> "Wrong verification code".equals(shownToast(phone)), 5000);
        assertFalse(phone.isFinishing());
        assertFalse(backendUser(login).getBoolean("isPhoneBind"));
        stopCountdown(phone, send);
    }

    @Test
    public void removesAUserFromTheBlacklist() throws Exception {
        JSONObject login = logIn("nickName=Bianca");
        JSONObject other = logIn("nickName=Blocked" + System.nanoTime());
        String token = login.getString("accessToken");
        post("/black/add-blacker?access-token=" + token, "blackerId=" + other.getJSONObject("userInfo").getLong("userId"));
        logIn("uid=" + login.getJSONObject("userInfo").getLong("userId"));
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        click(setup.findViewById(R.id.setup_blacklist));
        BlackListActivity black = next(setup, BlackListActivity.class);
        ListView list = (ListView) black.findViewById(R.id.lv_black);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1, 5000);
        View row = rows(list)[0];
        assertEquals(other.getJSONObject("userInfo").getString("nickName"), text(row, R.id.nick_name_tv));

        click(row.findViewById(R.id.move_out_tv));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0, 5000);
        assertEquals(0, get("/black/index?access-token=" + token).getJSONArray("list").length());
    }

    @Test
    public void renamesHidesAndDeletesPastLives() throws Exception {
        JSONObject login = logIn("nickName=Lou");
        String uid = login.getJSONObject("userInfo").getString("userId");
        String keep = get("/test/live?uid=" + uid + "&title=Morning").getJSONObject("roomInfo").getString("rid");
        String drop = get("/test/live?uid=" + uid + "&title=Evening").getJSONObject("roomInfo").getString("rid");
        MeLiveActivity lives = Robolectric.buildActivity(MeLiveActivity.class).setup().get();
        ListView list = (ListView) lives.findViewById(R.id.listview);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2, 5000);
        assertEquals(View.GONE, lives.findViewById(R.id.no_data).getVisibility());

        View row = rowOf(list, "Morning");
        assertTrue(text(row, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        click(row.findViewById(R.id.iv_more));
        lives.popupMenu.getMenu().performIdentifierAction(2, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.edittext)).setText("Sunrise");
        rename.findViewById(R.id.yes).performClick();
        TestSupport.waitFor(() -> rowOf(list, "Sunrise") != null, 5000);

        click(rowOf(list, "Sunrise").findViewById(R.id.iv_more));
        assertEquals(app.getString(R.string.melive_item_private), lives.popupMenu.getMenu().findItem(1).getTitle());
        lives.popupMenu.getMenu().performIdentifierAction(1, 0);
        TestSupport.waitFor(() -> roomOf(login, keep).getInt("status") == 11, 5000);
        click(rowOf(list, "Sunrise").findViewById(R.id.iv_more));
        assertEquals(app.getString(R.string.melive_item_public), lives.popupMenu.getMenu().findItem(1).getTitle());

        click(rowOf(list, "Evening").findViewById(R.id.iv_more));
        lives.popupMenu.getMenu().performIdentifierAction(3, 0);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1, 5000);
        assertEquals("Sunrise", roomOf(login, keep).getString("title"));
        assertNull(roomOf(login, drop));
    }

    @Test
    public void claimsAFinishedMissionAndSeesTheDiamonds() throws Exception {
        JSONObject login = logIn("nickName=Max&diamondTotal=5");
        JSONObject other = logIn("nickName=Followed");
        post("/follower/create?access-token=" + login.getString("accessToken"), "userId=" + other.getJSONObject("userInfo").getLong("userId"));
        logIn("uid=" + login.getJSONObject("userInfo").getLong("userId"));
        MissionActivity missions = Robolectric.buildActivity(MissionActivity.class).setup().get();
        RecyclerView daily = (RecyclerView) page(missions, DailyMissionFragment.class).findViewById(R.id.task_list);
        TestSupport.waitFor(() -> daily.getAdapter().getItemCount() == 4, 5000);

        ((TabLayout) missions.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView once = (RecyclerView) page(missions, MissionOnceFragment.class).findViewById(R.id.task_list);
        TestSupport.waitFor(() -> once.getAdapter().getItemCount() == 5, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = rowOf(once, "Follow someone");
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_get).getVisibility());
        assertEquals(View.VISIBLE, rowOf(once, "Bind your phone").findViewById(R.id.unfinish).getVisibility());
        click(row.findViewById(R.id.btn_get));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView said = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mission_text);
        assertEquals(View.VISIBLE, said.getVisibility());
        assertEquals("You got 10 diamonds", said.getText().toString());
        assertEquals(15, backendUser(login).getInt("diamondTotal"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, rowOf(once, "Follow someone").findViewById(R.id.done).getVisibility());

        // a mission finished elsewhere is announced over any screen, which leads to the missions
        missions.sendBroadcast(new Intent("com.ralvavio.ulala.mission_done").putExtra("detail",
                "{\"msgBoxType\":2,\"msgTitle\":\"Well done\",\"msgBody\":\"You finished a live\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("You finished a live", ((TextView) done.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, done.findViewById(R.id.yes).getVisibility());
        click(done.findViewById(R.id.check));
        assertFalse(done.isShowing());
        started(missions, MissionActivity.class);

        ((TabLayout) missions.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        View monthly = page(missions, MissionMonthlyFragment.class);
        java.util.Calendar now = java.util.Calendar.getInstance();
        String month = String.format("%04d-%02d", now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1);
        TestSupport.waitFor(() -> month.equals(text(monthly, R.id.this_time)), 5000);
    }

    @Test
    public void listsTheGiftsReceivedAndSentAndWhoSentThem() throws Exception {
        JSONObject me = logIn("nickName=Gia&diamondTotal=100");
        long uid = me.getJSONObject("userInfo").getLong("userId");
        JSONObject fan = logIn("nickName=Fan" + System.nanoTime() + "&diamondTotal=100");
        JSONObject star = logIn("nickName=Star");
        post("/gift/send-gift?access-token=" + fan.getString("accessToken"), "giftId=2&toUid=" + uid + "&giftTotal=3");
        post("/gift/send-gift?access-token=" + me.getString("accessToken"),
                "giftId=1&toUid=" + star.getJSONObject("userInfo").getLong("userId") + "&giftTotal=7");
        logIn("uid=" + uid);

        NewGiftActivity gifts = Robolectric.buildActivity(NewGiftActivity.class).setup().get();
        ListView received = (ListView) page(gifts, GiftReceivedFragment.class).findViewById(R.id.list_view);
        TestSupport.waitFor(() -> received.getAdapter().getCount() == 1, 5000);
        View row = rows(received)[0];
        assertEquals("Heart", text(row, R.id.name));
        assertEquals("3", text(row, R.id.gift_num_tv));
        shadowOf(received).performItemClick(0);
        GiftSenderListActivity senders = next(gifts, GiftSenderListActivity.class);
        assertEquals(app.getString(R.string.gift_tab_received), text(senders, R.id.title));
        ListView who = (ListView) senders.findViewById(R.id.listview);
        TestSupport.waitFor(() -> who.getAdapter().getCount() == 1, 5000);
        View sender = rows(who)[0];
        assertEquals(fan.getJSONObject("userInfo").getString("nickName"), text(sender, R.id.nickname));
        assertEquals("3", text(sender, R.id.num));
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), text(sender, R.id.cdt));

        View tabs = gifts.findViewById(R.id.tabs);
        click(((android.view.ViewGroup) tabs).getChildAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((android.view.ViewGroup) tabs).getChildAt(1).isEnabled());
        ListView sent = (ListView) page(gifts, GiftSentFragment.class).findViewById(R.id.list_view);
        TestSupport.waitFor(() -> sent.getAdapter().getCount() == 1, 5000);
        row = rows(sent)[0];
        assertEquals("Rose", text(row, R.id.name));
        assertEquals("7", text(row, R.id.gift_num_tv));

        click(((android.view.ViewGroup) tabs).getChildAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        View auctions = page(gifts, GiftAuctionFragment.class);
        TestSupport.waitFor(() -> auctions.findViewById(R.id.nodata).getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void reportsALiveForTheChosenReason() throws Exception {
        JSONObject host = logIn("nickName=Host" + System.nanoTime());
        JSONObject started = get("/test/live?uid=" + host.getJSONObject("userInfo").getLong("userId") + "&title=" + enc("A live"));
        RoomInfo room = new Gson().fromJson(started.getJSONObject("roomInfo").toString(), RoomInfo.class);
        JSONObject me = logIn("nickName=Reporter");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent(app, ReportActivity.class).putExtra("roomInfo", room)).setup().get();
        assertEquals(room.getNickName(), text(report, R.id.report_object));
        RadioGroup reasons = (RadioGroup) report.findViewById(R.id.radio_group);
        TestSupport.waitFor(() -> reasons.getChildCount() == 4, 5000);
        assertEquals("Violence", ((RadioButton) reasons.findViewById(2)).getText().toString());

        reasons.check(2);
        ((TextView) report.findViewById(R.id.et_reason)).setText("Fighting");
        click(report.findViewById(R.id.submit));
        TestSupport.waitFor(report::isFinishing, 5000);
        assertEquals("Thanks, your report was sent", shownToast(report));
        JSONArray sent = get("/test/reports?uid=" + me.getJSONObject("userInfo").getLong("userId")).getJSONArray("list");
        assertEquals(1, sent.length());
        assertEquals(room.getRid(), sent.getJSONObject(0).getString("rid"));
        assertEquals(2, sent.getJSONObject(0).getInt("menuId"));
        assertEquals("Fighting", sent.getJSONObject(0).getString("summary"));
    }

    @Test
    public void aReportNeedsAReasonAndOtherNeedsDetail() throws Exception {
        JSONObject host = logIn("nickName=Host" + System.nanoTime());
        JSONObject started = get("/test/live?uid=" + host.getJSONObject("userInfo").getLong("userId") + "&title=" + enc("A live"));
        RoomInfo room = new Gson().fromJson(started.getJSONObject("roomInfo").toString(), RoomInfo.class);
        JSONObject me = logIn("nickName=Reporter");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent(app, ReportActivity.class).putExtra("roomInfo", room)).setup().get();
        RadioGroup reasons = (RadioGroup) report.findViewById(R.id.radio_group);
        TestSupport.waitFor(() -> reasons.getChildCount() == 4, 5000);

        click(report.findViewById(R.id.submit));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        reasons.check(9);
        click(report.findViewById(R.id.submit));
        assertEquals("detail", shownToast(report));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(report.isFinishing());
        assertEquals(0, get("/test/reports?uid=" + me.getJSONObject("userInfo").getLong("userId")).getJSONArray("list").length());
    }

    @Test
    public void identityCheckVerifiesThePhoneThenUploadsTheIdCard() throws Exception {
        JSONObject login = logIn("nickName=Ida");
        PersonalInfoActivity check = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        String number = "81" + (1000000 + new Random().nextInt(8999999));
        ((TextView) check.findViewById(R.id.et_mobile)).setText(number);
        TextView send = (TextView) check.findViewById(R.id.btn_send_code);
        click(send);
        TestSupport.waitFor(() -> send.getText().toString().endsWith("(59)"), 5000);
        ((TextView) check.findViewById(R.id.et_vcode)).setText(
                get("/test/sms-code?countryCode=62&phone=" + number).getString("code"));
        click(check.findViewById(R.id.next));
        TestSupport.waitFor(() -> check.findViewById(R.id.et_idnum) != null, 5000);
        stopCountdown(check.getSupportFragmentManager().getFragments().get(0), send);
        View form = page(check, com.ralvavio.ulala.fragment.UploadIdFragment.class);
        assertTrue(backendUser(login).getBoolean("isPhoneBind"));

        // the card form wants a name, a number, the agreement and a photo, in that order
        View submit = form.findViewById(R.id.next);
        click(submit);
        assertEquals(app.getString(R.string.invalid_username), shownToast(check));
        ((TextView) form.findViewById(R.id.et_name)).setText("Ida Lim");
        click(submit);
        assertEquals(app.getString(R.string.invalid_idnum), shownToast(check));
        ((TextView) form.findViewById(R.id.et_idnum)).setText("3171234567890001");
        click(submit);
        assertEquals(app.getString(R.string.you_must_agree_protocol_first), shownToast(check));
        click(form.findViewById(R.id.checkbox));
        click(submit);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(form.findViewById(R.id.view_upload));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(check).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = new File(app.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(check).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_photo).getVisibility());

        click(submit);
        TestSupport.waitFor(() -> AppUtils.getIntPref(app, "authStatus") == 1, 10000);
        assertEquals(1, backendUser(login).getInt("reviewStatus"));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(check.isFinishing());
    }

    /** The rows a list shows, once it has been laid out. */
    private static View[] rows(android.view.ViewGroup list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getChildAt(i);
        }
        return rows;
    }

    private static View rowOf(ListView list, String title) {
        for (View row : rows(list)) {
            if (title.equals(text(row, R.id.title))) {
                return row;
            }
        }
        return null;
    }


    private static View rowOf(RecyclerView list, String name) {
        for (View row : rows(list)) {
            if (name.equals(text(row, R.id.name))) {
                return row;
            }
        }
        return null;
    }

    /** One of the user's lives as the backend lists it to the user, or null when it is gone. */
    private static JSONObject roomOf(JSONObject login, String rid) throws Exception {
        JSONArray rooms = get("/living/get-living?access-token=" + login.getString("accessToken")).getJSONArray("roomInfo");
        for (int i = 0; i < rooms.length(); i++) {
            if (rid.equals(rooms.getJSONObject(i).getString("rid"))) {
                return rooms.getJSONObject(i);
            }
        }
        return null;
    }
}
