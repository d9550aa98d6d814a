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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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
import com.ralvavio.ulala.activity.PreLiveActivity;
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

import static com.ralvavio.ulala.TestSupport.backendUser;
import static com.ralvavio.ulala.TestSupport.call;
import static com.ralvavio.ulala.TestSupport.click;
import static com.ralvavio.ulala.TestSupport.enc;
import static com.ralvavio.ulala.TestSupport.field;
import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.next;
import static com.ralvavio.ulala.TestSupport.page;
import static com.ralvavio.ulala.TestSupport.profileOf;
import static com.ralvavio.ulala.TestSupport.shownToast;
import static com.ralvavio.ulala.TestSupport.started;
import static com.ralvavio.ulala.TestSupport.text;
import static com.ralvavio.ulala.TestSupport.token;
import static com.ralvavio.ulala.TestSupport.uid;
import static com.ralvavio.ulala.TestSupport.waitFor;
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
        JsonObject me = logIn("nickName=Mira&diamondTotal=120&goldTotal=30");
        long uid = uid(me);
        JsonObject guard = logIn("nickName=Gus&diamondTotal=5000");
        call("/guard/buy-guard?access-token=" + token(guard), "sysGuardId=1&artistId=" + uid);
        call("/follower/create?access-token=" + token(guard), "userId=" + uid);
        me = logIn("uid=" + uid);

        UActivity home = Robolectric.buildActivity(UActivity.class).setup().get();
        View profile = profileOf(home);
        assertEquals("Mira", text(profile, R.id.text_username));
        assertEquals(me.getAsJsonObject("userInfo").get("bNo").getAsString(), text(profile, R.id.txt_id));
        JsonObject held = backendUser(me);
        assertEquals("120", text(profile, R.id.gem_nb));
        assertEquals(AppUtils.formatCount(held.get("goldTotal").getAsLong()), text(profile, R.id.gold_nb));
        assertEquals("1", text(profile, R.id.txt_fans));
        assertEquals("0", text(profile, R.id.txt_follow));
        assertEquals(app.getString(R.string.global_sign), text(profile, R.id.signature));
        // the guardian sits in the first slot with its wings moving
        waitFor(() -> profile.findViewById(R.id.ic_no1).getTag() != null, 5000);
        assertTrue(((AnimationDrawable) ((ImageView) profile.findViewById(R.id.wings_no1)).getDrawable()).isRunning());
        click(profile.findViewById(R.id.ic_no1));
        assertEquals(uid(guard),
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
        waitFor(setup::isFinishing, 5000);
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
        waitFor(() -> !cached.exists() && Formatter.formatFileSize(app, 0).equals(text(setup, R.id.setup_cc_quantity)), 5000);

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
        JsonObject login = logIn("nickName=Bea");
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        click(setup.findViewById(R.id.setup_account));
        BindActivity bind = next(setup, BindActivity.class);
        assertEquals(app.getString(R.string.bind_notbind), text(bind, R.id.tv_bindmobile));

        click((View) bind.findViewById(R.id.tv_bindmobile).getParent());
        ShadowActivity.IntentForResult forPhone = shadowOf(bind).getNextStartedActivityForResult();
        PhoneBindActivity phone = Robolectric.buildActivity(PhoneBindActivity.class, forPhone.intent).setup().get();
        // the code goes to the calling code the screen shows
        assertEquals("+86", text(phone, R.id.tv_country_code));
        assertEquals("CN", text(phone, R.id.tv_country_short));
        String number = "81" + (10000000 + new Random().nextInt(89999999));
        String code = textedCode(phone, "86", number);
        ((TextView) phone.findViewById(R.id.et_vcode)).setText(code);
        click(phone.findViewById(R.id.next));
        waitFor(phone::isFinishing, 5000);
        stopCountdown(phone, (TextView) phone.findViewById(R.id.btn_send_code));
        shadowOf(bind).receiveResult(forPhone.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        assertEquals(app.getString(R.string.bind_binded), text(bind, R.id.tv_bindmobile));

        LoginManager.accountUserId = "fb" + System.nanoTime();
        LoginManager.accountToken = "fb-token";
        click((View) bind.findViewById(R.id.tv_bindfacebook).getParent());
        waitFor(() -> app.getString(R.string.bind_binded).equals(text(bind, R.id.tv_bindfacebook)), 5000);

        JsonObject user = backendUser(login);
        assertTrue(user.get("isPhoneBind").getAsBoolean());
        assertEquals(number, user.get("phone").getAsString());
        assertTrue(user.get("isFacebookBind").getAsBoolean());
    }

    @Test
    public void aWrongTextedCodeDoesNotBindThePhone() throws Exception {
        JsonObject login = logIn("nickName=Bob");
        PhoneBindActivity phone = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
        String number = "81" + (10000000 + new Random().nextInt(89999999));
        String code = textedCode(phone, "86", number);
        ((TextView) phone.findViewById(R.id.et_vcode)).setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        click(phone.findViewById(R.id.next));
        waitFor(() -> "Wrong verification code".equals(shownToast(phone)), 5000);
        assertFalse(phone.isFinishing());
        assertFalse(backendUser(login).get("isPhoneBind").getAsBoolean());
        stopCountdown(phone, (TextView) phone.findViewById(R.id.btn_send_code));
    }

    @Test
    public void removesAUserFromTheBlacklist() throws Exception {
        JsonObject login = logIn("nickName=Bianca");
        JsonObject other = logIn("nickName=Blocked" + System.nanoTime());
        String token = token(login);
        call("/black/add-blacker?access-token=" + token, "blackerId=" + uid(other));
        logIn("uid=" + uid(login));
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        click(setup.findViewById(R.id.setup_blacklist));
        BlackListActivity black = next(setup, BlackListActivity.class);
        ListView list = (ListView) black.findViewById(R.id.lv_black);
        waitFor(() -> list.getAdapter().getCount() == 1, 5000);
        View row = rows(list)[0];
        assertEquals(other.getAsJsonObject("userInfo").get("nickName").getAsString(), text(row, R.id.nick_name_tv));

        click(row.findViewById(R.id.move_out_tv));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0, 5000);
        assertEquals(0, call("/black/index?access-token=" + token, null).getAsJsonArray("list").size());
    }

    @Test
    public void listsPastLivesNewestOrHottestAndRenamesHidesAndDeletesThem() throws Exception {
        JsonObject login = logIn("nickName=Lou");
        String uid = String.valueOf(uid(login));
        String keep = call("/test/live?uid=" + uid + "&title=Morning", null).getAsJsonObject("roomInfo").get("rid").getAsString();
        Thread.sleep(5);
        String drop = call("/test/live?uid=" + uid + "&title=Evening", null).getAsJsonObject("roomInfo").get("rid").getAsString();
        call("/gift/send-gift?access-token=" + token(TestSupport.newUser("diamondTotal=50")), "giftId=3&toUid=" + uid + "&rid=" + keep);
        MeLiveActivity lives = Robolectric.buildActivity(MeLiveActivity.class).setup().get();
        ListView list = (ListView) lives.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2, 5000);
        assertEquals(View.GONE, lives.findViewById(R.id.no_data).getVisibility());
        assertEquals("Evening", text(rows(list)[0], R.id.title));
        click(lives.findViewById(R.id.live_hottest)); // the Morning live drew the gift
        waitFor(() -> "Morning".equals(text(rows(list)[0], R.id.title)), 5000);

        View row = rowOf(list, "Morning");
        assertTrue(text(row, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        click(row.findViewById(R.id.iv_more));
        lives.popupMenu.getMenu().performIdentifierAction(2, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.edittext)).setText("Sunrise");
        rename.findViewById(R.id.yes).performClick();
        waitFor(() -> rowOf(list, "Sunrise") != null, 5000);

        click(rowOf(list, "Sunrise").findViewById(R.id.iv_more));
        assertEquals(app.getString(R.string.melive_item_private), lives.popupMenu.getMenu().findItem(1).getTitle());
        lives.popupMenu.getMenu().performIdentifierAction(1, 0);
        waitFor(() -> roomOf(login, keep).get("status").getAsInt() == 11, 5000);
        click(rowOf(list, "Sunrise").findViewById(R.id.iv_more));
        assertEquals(app.getString(R.string.melive_item_public), lives.popupMenu.getMenu().findItem(1).getTitle());

        click(rowOf(list, "Evening").findViewById(R.id.iv_more));
        lives.popupMenu.getMenu().performIdentifierAction(3, 0);
        waitFor(() -> list.getAdapter().getCount() == 1, 5000);
        assertEquals("Sunrise", roomOf(login, keep).get("title").getAsString());
        assertNull(roomOf(login, drop));
    }

    @Test
    public void claimsAFinishedMissionAndLastMonthsRewardAndSeesTheDiamonds() throws Exception {
        JsonObject login = logIn("nickName=Max&diamondTotal=5");
        JsonObject other = logIn("nickName=Followed");
        call("/follower/create?access-token=" + token(login), "userId=" + uid(other));
        // last month's first week: lives on three days and 500 gold received
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.MONTH, -1);
        day.set(java.util.Calendar.DAY_OF_MONTH, 2);
        day.set(java.util.Calendar.HOUR_OF_DAY, 12);
        for (int i = 0; i < 3; i++) {
            call("/test/live?uid=" + uid(login), null);
            call("/test/date?uid=" + uid(login) + "&liveAt=" + (day.getTimeInMillis() + i * 86400000L), null);
        }
        call("/gift/send-gift?access-token=" + token(TestSupport.newUser("diamondTotal=500")), "giftId=4&toUid=" + uid(login));
        call("/test/date?uid=" + uid(login) + "&giftAt=" + day.getTimeInMillis(), null);
        logIn("uid=" + uid(login));
        MissionActivity missions = Robolectric.buildActivity(MissionActivity.class).setup().get();
        RecyclerView daily = (RecyclerView) page(missions, DailyMissionFragment.class).findViewById(R.id.task_list);
        waitFor(() -> daily.getAdapter().getItemCount() == 4, 5000);

        ((TabLayout) missions.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView once = (RecyclerView) page(missions, MissionOnceFragment.class).findViewById(R.id.task_list);
        waitFor(() -> once.getAdapter().getItemCount() == 5, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = rowOf(once, "Follow someone");
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_get).getVisibility());
        assertEquals(View.VISIBLE, rowOf(once, "Bind your phone").findViewById(R.id.unfinish).getVisibility());
        click(row.findViewById(R.id.btn_get));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView said = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mission_text);
        assertEquals(View.VISIBLE, said.getVisibility());
        assertEquals("You got 10 diamonds", said.getText().toString());
        assertEquals(15, backendUser(login).get("diamondTotal").getAsInt());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, rowOf(once, "Follow someone").findViewById(R.id.done).getVisibility());
        View invite = rowOf(once, "Enter a friend's invite code");
        click(invite.findViewById(R.id.header));
        click(invite.findViewById(R.id.link));
        String link = started(missions, WebActivity.class).getStringExtra("url");
        assertTrue(TestSupport.read(new java.net.URL(link).openStream()).contains(
                "Your invite code is " + backendUser(login).get("bNo").getAsLong()));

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
        waitFor(() -> month.equals(text(monthly, R.id.this_time)), 5000);
        click(monthly.findViewById(R.id.pre_time));
        RecyclerView weeks = (RecyclerView) monthly.findViewById(R.id.recyclerView);
        weeks.scrollToPosition(weeks.getAdapter().getItemCount() - 1);
        View claim = null;
        for (View week : rows(weeks)) {
            claim = week.findViewById(R.id.claim) != null ? week.findViewById(R.id.claim) : claim;
        }
        assertTrue(claim.isEnabled());
        click(claim);
        String reward = started(missions, WebActivity.class).getStringExtra("url");
        assertTrue(TestSupport.read(new java.net.URL(reward).openStream()).contains("You got 50 diamonds"));
        assertTrue(TestSupport.read(new java.net.URL(reward).openStream()).contains("Nothing to claim"));
        assertEquals(65, backendUser(login).get("diamondTotal").getAsInt());
    }

    @Test
    public void listsTheGiftsReceivedAndSentAndWhoSentThem() throws Exception {
        JsonObject me = logIn("nickName=Gia&diamondTotal=100");
        long uid = uid(me);
        JsonObject fan = logIn("nickName=Fan" + System.nanoTime() + "&diamondTotal=100");
        JsonObject star = logIn("nickName=Star");
        call("/gift/send-gift?access-token=" + token(fan), "giftId=2&toUid=" + uid + "&giftTotal=3");
        call("/gift/send-gift?access-token=" + token(me),
                "giftId=1&toUid=" + uid(star) + "&giftTotal=7");
        logIn("uid=" + uid);

        NewGiftActivity gifts = Robolectric.buildActivity(NewGiftActivity.class).setup().get();
        ListView received = (ListView) page(gifts, GiftReceivedFragment.class).findViewById(R.id.list_view);
        waitFor(() -> received.getAdapter().getCount() == 1, 5000);
        View row = rows(received)[0];
        assertEquals("Heart", text(row, R.id.name));
        assertEquals("3", text(row, R.id.gift_num_tv));
        shadowOf(received).performItemClick(0);
        GiftSenderListActivity senders = next(gifts, GiftSenderListActivity.class);
        assertEquals(app.getString(R.string.gift_tab_received), text(senders, R.id.title));
        ListView who = (ListView) senders.findViewById(R.id.listview);
        waitFor(() -> who.getAdapter().getCount() == 1, 5000);
        View sender = rows(who)[0];
        assertEquals(fan.getAsJsonObject("userInfo").get("nickName").getAsString(), text(sender, R.id.nickname));
        assertEquals("3", text(sender, R.id.num));
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), text(sender, R.id.cdt));

        View tabs = gifts.findViewById(R.id.tabs);
        click(((android.view.ViewGroup) tabs).getChildAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((android.view.ViewGroup) tabs).getChildAt(1).isEnabled());
        ListView sent = (ListView) page(gifts, GiftSentFragment.class).findViewById(R.id.list_view);
        waitFor(() -> sent.getAdapter().getCount() == 1, 5000);
        row = rows(sent)[0];
        assertEquals("Rose", text(row, R.id.name));
        assertEquals("7", text(row, R.id.gift_num_tv));

        click(((android.view.ViewGroup) tabs).getChildAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        View auctions = page(gifts, GiftAuctionFragment.class);
        waitFor(() -> auctions.findViewById(R.id.nodata).getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void reportsALiveForTheChosenReason() throws Exception {
        JsonObject host = logIn("nickName=Host" + System.nanoTime());
        JsonObject started = call("/test/live?uid=" + uid(host) + "&title=" + enc("A live"), null);
        RoomInfo room = new Gson().fromJson(started.get("roomInfo"), RoomInfo.class);
        JsonObject me = logIn("nickName=Reporter");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent(app, ReportActivity.class).putExtra("roomInfo", room)).setup().get();
        assertEquals(room.getNickName(), text(report, R.id.report_object));
        RadioGroup reasons = (RadioGroup) report.findViewById(R.id.radio_group);
        waitFor(() -> reasons.getChildCount() == 4, 5000);
        assertEquals("Violence", ((RadioButton) reasons.findViewById(2)).getText().toString());

        reasons.check(2);
        ((TextView) report.findViewById(R.id.et_reason)).setText("Fighting");
        click(report.findViewById(R.id.submit));
        waitFor(report::isFinishing, 5000);
        assertEquals("Thanks, your report was sent", shownToast(report));
        JsonArray sent = call("/test/reports?uid=" + uid(me), null).getAsJsonArray("list");
        assertEquals(1, sent.size());
        assertEquals(room.getRid(), sent.get(0).getAsJsonObject().get("rid").getAsString());
        assertEquals(2, sent.get(0).getAsJsonObject().get("menuId").getAsInt());
        assertEquals("Fighting", sent.get(0).getAsJsonObject().get("summary").getAsString());
    }

    @Test
    public void aReportNeedsAReasonAndOtherNeedsDetail() throws Exception {
        JsonObject host = logIn("nickName=Host" + System.nanoTime());
        JsonObject started = call("/test/live?uid=" + uid(host) + "&title=" + enc("A live"), null);
        RoomInfo room = new Gson().fromJson(started.get("roomInfo"), RoomInfo.class);
        JsonObject me = logIn("nickName=Reporter");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent(app, ReportActivity.class).putExtra("roomInfo", room)).setup().get();
        RadioGroup reasons = (RadioGroup) report.findViewById(R.id.radio_group);
        waitFor(() -> reasons.getChildCount() == 4, 5000);

        click(report.findViewById(R.id.submit));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        reasons.check(9);
        click(report.findViewById(R.id.submit));
        assertEquals("detail", shownToast(report));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(report.isFinishing());
        assertEquals(0, call("/test/reports?uid=" + uid(me), null).getAsJsonArray("list").size());
    }

    @Test
    public void goingLiveUnreviewedLeadsToTheIdentityCheckThatVerifiesThePhoneThenUploadsTheIdCard() throws Exception {
        JsonObject login = logIn("nickName=Ida&isNeedReview=1");
        UActivity main = Robolectric.buildActivity(UActivity.class).setup().get();
        click(main.findViewById(R.id.tab_room));
        PreLiveActivity pre = next(main, PreLiveActivity.class);
        click(pre.findViewById(R.id.start_live));
        PersonalInfoActivity check = next(pre, PersonalInfoActivity.class);
        assertEquals(0, call("/living/get-living?access-token=" + token(login), null).getAsJsonArray("roomInfo").size());
        String number = "81" + (1000000 + new Random().nextInt(8999999));
        ((TextView) check.findViewById(R.id.et_vcode)).setText(textedCode(check, "62", number));
        Object verify = check.getSupportFragmentManager().getFragments().get(0);
        TextView send = (TextView) check.findViewById(R.id.btn_send_code);
        click(check.findViewById(R.id.next));
        waitFor(() -> check.findViewById(R.id.et_idnum) != null, 5000);
        assertNull(check.findViewById(R.id.et_vcode));
        stopCountdown(verify, send);
        View form = page(check, com.ralvavio.ulala.fragment.UploadIdFragment.class);
        assertTrue(backendUser(login).get("isPhoneBind").getAsBoolean());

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
        waitFor(() -> AppUtils.getIntPref(app, "authStatus") == 1, 10000);
        assertEquals(1, backendUser(login).get("reviewStatus").getAsInt());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(check.isFinishing());
    }

    /** Ends a running resend countdown of a code screen (the owner's "countdown") and waits until it has stopped. */
    /** Asks the screen to text a code to the number (under the calling code it shows), waits for its countdown and reads the code the stand-in made. */
    private static String textedCode(Activity screen, String countryCode, String number) throws Exception {
        ((TextView) screen.findViewById(R.id.et_mobile)).setText(number);
        TextView send = (TextView) screen.findViewById(R.id.btn_send_code);
        click(send);
        waitFor(() -> send.getText().toString().endsWith("(59)"), 5000);
        return call("/test/sms-code?countryCode=" + countryCode + "&phone=" + number, null).get("code").getAsString();
    }

    private static void stopCountdown(Object owner, TextView send) throws Exception {
        field(owner.getClass(), "countdown").setInt(owner, 0);
        String again = send.getContext().getString(R.string.login_security_code_send_again_string);
        waitFor(() -> again.equals(send.getText().toString()), 5000);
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
    private static JsonObject roomOf(JsonObject login, String rid) throws Exception {
        JsonArray rooms = call("/living/get-living?access-token=" + token(login), null).getAsJsonArray("roomInfo");
        for (int i = 0; i < rooms.size(); i++) {
            if (rid.equals(rooms.get(i).getAsJsonObject().get("rid").getAsString())) {
                return rooms.get(i).getAsJsonObject();
            }
        }
        return null;
    }
}
