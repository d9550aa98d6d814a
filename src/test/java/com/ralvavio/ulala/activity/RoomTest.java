package com.ralvavio.ulala.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.database.Gift;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.fragment.GiftAuctionFragment;
import com.ralvavio.ulala.fragment.RoomTopFragment;
import com.ralvavio.ulala.view.GiftDialog;
import com.ralvavio.ulala.view.RedPacketDialog;
import com.ralvavio.ulala.view.VerticalSeekBar;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.ralvavio.ulala.view.GiftViewPager;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.ralvavio.ulala.TestSupport.backendUser;
import static com.ralvavio.ulala.TestSupport.call;
import static com.ralvavio.ulala.TestSupport.chatAs;
import static com.ralvavio.ulala.TestSupport.enc;
import static com.ralvavio.ulala.TestSupport.listShows;
import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.newUser;
import static com.ralvavio.ulala.TestSupport.shownToast;
import static com.ralvavio.ulala.TestSupport.startLive;
import static com.ralvavio.ulala.TestSupport.token;
import static com.ralvavio.ulala.TestSupport.uid;
import static com.ralvavio.ulala.TestSupport.unique;
import static com.ralvavio.ulala.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watching a room: a viewer runs the real PlayActivityNew on a live another user started. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /** The anchor's side: a live started through the backend, and the room's chat made and used with Smack. */
    static class Anchor implements AutoCloseable {
        final JsonObject user;
        final String rid;
        final XMPPTCPConnection xmpp;
        final MultiUserChat muc;
        final List<JsonObject> heard = Collections.synchronizedList(new ArrayList<JsonObject>());

        Anchor() throws Exception {
            user = newUser("nickName=" + unique("anchor"));
            rid = startLive(user, "title=Anchor+live").get("rid").getAsString();
            xmpp = chatAs(user);
            muc = MultiUserChatManager.getInstanceFor(xmpp).getMultiUserChat(rid + "@conference.localhost");
            muc.addMessageListener(m -> {
                if (m.getBody() != null) {
                    heard.add(JsonParser.parseString(m.getBody()).getAsJsonObject());
                }
            });
            muc.create(String.valueOf(uid()));
            muc.sendConfigurationForm(new Form(DataForm.Type.submit));
        }

        long uid() {
            return TestSupport.uid(user);
        }

        String name() {
            return user.getAsJsonObject("userInfo").get("nickName").getAsString();
        }

        /** Sends a room message as the anchor's app does. */
        void say(int type, String content) throws Exception {
            muc.sendMessage("{\"msgType\":" + type + ",\"msgContent\":\"" + content + "\",\"fromUserId\":" + uid()
                    + ",\"nickName\":\"" + name() + "\"}");
        }

        /** The content of the last message of this type the anchor has heard. */
        String heardContent(int type) {
            synchronized (heard) {
                for (int i = heard.size() - 1; i >= 0; i--) {
                    if (heard.get(i).get("msgType").getAsInt() == type) {
                        return heard.get(i).get("msgContent").getAsString();
                    }
                }
            }
            return null;
        }

        /** Whether the anchor has heard a message of this type from this user. */
        boolean heard(int type, long from, String content) {
            synchronized (heard) {
                for (JsonObject m : heard) {
                    if (m.get("msgType").getAsInt() == type && m.get("fromUserId").getAsLong() == from
                            && (content == null || content.equals(m.get("msgContent").getAsString()))) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void close() {
            xmpp.disconnect();
        }
    }

    private final List<AutoCloseable> closing = new ArrayList<>();
    private ActivityController<PlayActivityNew> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /** Presses the positive button of an alert of the platform or of the support library. */
    private static void yes(android.app.Dialog alert) {
        (alert instanceof AlertDialog ? ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        for (AutoCloseable c : closing) {
            c.close();
        }
        // what the room still receives lands now, not in the next test's set-up
        TestSupport.settle();
    }

    private Anchor anchor() throws Exception {
        Anchor a = new Anchor();
        closing.add(a);
        return a;
    }

    /** A new viewer, signed in, with the gifts and announcements the app keeps from its start (basic info). */
    private static JsonObject viewer(String extra) throws Exception {
        JsonObject v = logIn("nickName=" + unique("viewer") + extra);
        TestSupport.keepBasicInfo(v);
        return v;
    }

    /** The viewer opens the anchor's room as the lists do, and is in its chat once the anchor hears the viewer come in. */
    private PlayActivityNew watch(Anchor a, JsonObject viewer) throws Exception {
        JsonObject room = call("/living/get-room-info?access-token=" + token(viewer) + "&rid=" + a.rid, null)
                .getAsJsonArray("roomInfo").get(0).getAsJsonObject();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivityNew.class)
                .putExtra("roomInfo", new Gson().fromJson(room, RoomInfo.class));
        controller = Robolectric.buildActivity(PlayActivityNew.class, intent).setup();
        waitFor(() -> a.heard(86, uid(viewer), null), 15000);
        return controller.get();
    }

    private static JsonArray viewers(Anchor a) throws Exception {
        return call("/living/get-tourist-list?access-token=" + token(a.user) + "&rid=" + a.rid, null)
                .getAsJsonArray("list");
    }

    @Test
    public void viewerJoinsWatchesAndChatsWithTheAnchor() throws Exception {
        Anchor a = anchor();
        String notice = unique("Announcement ");
        call("/test/radio?lang=English&content=" + enc(notice), null);
        JsonObject v = viewer("");
        PlayActivityNew play = watch(a, v);
        assertEquals(1, viewers(a).size());
        assertEquals(uid(v), viewers(a).get(0).getAsJsonObject().get("userId").getAsLong());

        waitFor(() -> !play.findViewById(R.id.loading).isShown(), 10000); // the player has the stream
        TextView anchorName = (TextView) play.findViewById(R.id.name);
        waitFor(() -> a.name().equals(anchorName.getText().toString()), 10000);
        assertEquals(View.GONE, play.findViewById(R.id.time).getVisibility()); // the time on air is the host's

        ListView messages = (ListView) play.findViewById(R.id.msg_list);
        assertTrue(listShows(messages, notice));
        a.say(0, " hello viewer ");
        waitFor(() -> listShows(messages, a.name() + ": hello viewer"), 15000);

        play.findViewById(R.id.iv_chat).performClick();
        ((EditText) play.findViewById(R.id.edit)).setText("hi anchor");
        play.findViewById(R.id.send).performClick();
        waitFor(() -> a.heard(0, uid(v), " hi anchor "), 15000);
        assertTrue(listShows(messages, ": hi anchor"));

        play.findViewById(R.id.rl_close).performClick();
        assertTrue(play.isFinishing());
        controller.pause().stop().destroy();
        waitFor(() -> viewers(a).size() == 0, 10000);
        waitFor(() -> a.heard(85, uid(v), null), 10000);
    }

    /** Opens the gift panel and picks the gift with this id. */
    private static GiftDialog pickGift(PlayActivityNew play, int giftId) throws Exception {
        play.findViewById(R.id.iv_gift).performClick();
        GiftDialog dialog = (GiftDialog) ShadowDialog.getLatestDialog();
        GiftViewPager pager = (GiftViewPager) dialog.findViewById(R.id.gift_rv);
        waitFor(() -> pager.getChildCount() > 0, 10000);
        GridView grid = (GridView) pager.getChildAt(0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItemId(i) == giftId) {
                grid.performItemClick(null, i, giftId);
                break;
            }
        }
        return dialog;
    }

    /** The names of the gifts the panel's pages show. */
    private static List<String> giftNames(GiftViewPager pager) {
        List<String> names = new ArrayList<>();
        for (int p = 0; p < pager.getChildCount(); p++) {
            GridView grid = (GridView) pager.getChildAt(p);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                names.add(((Gift) grid.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    @Test
    public void giftReachesTheAnchorAndTheBalanceDrops() throws Exception {
        Anchor a = anchor();
        call("/test/user?uid=" + a.uid() + "&ownGifts=Crown:300", null);
        JsonObject v = viewer("&diamondTotal=100");
        PlayActivityNew play = watch(a, v);
        GiftDialog gifts = pickGift(play, 2); // a Heart, 10 diamonds
        // the panel holds the stored catalogue once and the anchor's own gift
        GiftViewPager pager = (GiftViewPager) gifts.findViewById(R.id.gift_rv);
        waitFor(() -> giftNames(pager).contains("Crown"), 10000);
        assertEquals(Arrays.asList("Rose", "Heart", "Cake", "Car", "Castle", "Crown"), giftNames(pager));
        TextView balance = (TextView) gifts.findViewById(R.id.tv_gold_num);
        assertEquals("100", balance.getText().toString());
        gifts.findViewById(R.id.send).performClick();
        gifts.findViewById(R.id.bursts).performClick();
        waitFor(() -> a.heard(2, uid(v), "2"), 15000);
        assertEquals("90", balance.getText().toString());
        assertEquals(90, backendUser(v).get("diamondTotal").getAsInt());
        assertEquals(10, backendUser(a.user).get("goldTotal").getAsInt());
        String name = v.getAsJsonObject("userInfo").get("nickName").getAsString();
        assertTrue(listShows((ListView) play.findViewById(R.id.msg_list), name + " sent a Heart"));

        // a bullet message is paid at the room's barrage price before it goes out
        gifts.dismiss();
        play.findViewById(R.id.iv_chat).performClick();
        ((CheckBox) play.findViewById(R.id.danmaku_switch)).setChecked(true);
        ((EditText) play.findViewById(R.id.edit)).setText("flying words");
        play.findViewById(R.id.send).performClick();
        waitFor(() -> a.heard(0, uid(v), "flying words"), 15000);
        assertEquals(89, backendUser(v).get("diamondTotal").getAsInt());
    }

    @Test
    public void tooFewDiamondsLeadToRechargeAndNothingIsSent() throws Exception {
        Anchor a = anchor();
        JsonObject v = viewer("");
        PlayActivityNew play = watch(a, v);
        GiftDialog gifts = pickGift(play, 2);
        gifts.findViewById(R.id.send).performClick();
        gifts.findViewById(R.id.bursts).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(play.getString(R.string.diamond_insufficent), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(play).peekNextStartedActivity() != null, 5000);
        assertEquals(ChargeActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());

        // a bullet message costs the room's barrage price: too few diamonds, the same offer
        gifts.dismiss();
        play.findViewById(R.id.iv_chat).performClick();
        ((CheckBox) play.findViewById(R.id.danmaku_switch)).setChecked(true);
        ((EditText) play.findViewById(R.id.edit)).setText("flying words");
        play.findViewById(R.id.send).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        a.say(0, " after ");
        waitFor(() -> a.heard(0, a.uid(), " after "), 10000);
        assertEquals(0, backendUser(v).get("diamondTotal").getAsInt());
        assertEquals(0, backendUser(a.user).get("goldTotal").getAsInt());
        assertTrue(!a.heard(2, uid(v), null) && !a.heard(0, uid(v), null));
    }

    /** Posts a message into the room's chat as the server side does (the chat server's post endpoint). */
    private static void serverSays(String rid, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:5280/ulala_muc_post").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("room=" + rid + "&body=" + enc(body)).getBytes("UTF-8"));
        }
        assertEquals(204, c.getResponseCode());
    }

    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void viewerFollowsTheAnchorAndSeesTheEndedScreen() throws Exception {
        Anchor a = anchor();
        JsonObject v = viewer("");
        PlayActivityNew play = watch(a, v);
        TextView follow = (TextView) play.findViewById(R.id.follow);
        waitFor(follow::isShown, 10000);
        follow.performClick();
        waitFor(() -> a.heard(3, uid(v), null), 10000);
        assertEquals(View.GONE, follow.getVisibility());
        assertEquals(1, call("/follower/be-follower?access-token=" + token(v) + "&uid=" + a.uid(), null)
                .getAsJsonArray("list").size());

        // the anchor ends the live: the server tells the room, the viewer gets the ended screen
        call("/living/end-living?access-token=" + token(a.user), "rid=" + a.rid);
        waitFor(() -> shadowOf(play).peekNextStartedActivity() != null, 10000);
        Intent ended = shadowOf(play).getNextStartedActivity();
        assertEquals(LiveEndedActivity.class.getName(), ended.getComponent().getClassName());
        assertTrue(play.isFinishing());
        LiveEndedActivity end = Robolectric.buildActivity(LiveEndedActivity.class, ended).setup().get();
        assertEquals(end.getString(R.string.number, 1), ((TextView) end.findViewById(R.id.whtch_num)).getText().toString());
        waitFor(() -> end.findViewById(R.id.attention).getVisibility() == View.INVISIBLE, 10000); // already followed
        end.findViewById(R.id.home).performClick();
        assertTrue(end.isFinishing());
    }

    @Test
    public void sharingTheRoomByFacebookAndBySystemShare() throws Exception {
        Anchor a = anchor();
        JsonObject v = viewer("");
        PlayActivityNew play = watch(a, v);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example.messenger";
        app.activityInfo.name = "org.example.messenger.Share";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = app.activityInfo.packageName;
        shadowOf(play.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);
        String link = "http://127.0.0.1:8085/share/share-living?uid=" + a.uid() + "&rid=" + a.rid;

        play.findViewById(R.id.iv_share).performClick();
        GridView targets = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        assertEquals(2, targets.getAdapter().getCount());
        targets.performItemClick(null, 0, 0); // Facebook
        ShareLinkContent shared = (ShareLinkContent) ShareDialog.sharedContents.get(ShareDialog.sharedContents.size() - 1);
        assertEquals(link, shared.getContentUrl().toString());

        play.findViewById(R.id.iv_share).performClick();
        targets.performItemClick(null, 1, 0); // the other app
        Intent send = shadowOf(play).getNextStartedActivity();
        assertEquals("org.example.messenger.Share", send.getComponent().getClassName());
        assertEquals("[Balala Live] Go," + link, send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(play).receiveResult(send, Activity.RESULT_OK, null);
        waitFor(() -> a.heard(4, uid(v), null), 10000);
    }

    @Test
    public void userCardFollowsReportsAndLetsARoomAdminMute() throws Exception {
        Anchor a = anchor();
        JsonObject other = newUser("nickName=" + unique("other"));
        call("/living/add-user?access-token=" + token(other), "rid=" + a.rid);
        JsonObject v = viewer("");
        call("/room-admin/add?access-token=" + token(a.user), "adminId=" + uid(v));
        PlayActivityNew play = watch(a, v);

        // the anchor's card: follow, unfollow, report
        play.findViewById(R.id.avator).performClick();
        android.app.Dialog card = ShadowDialog.getLatestDialog();
        waitFor(() -> a.name().equals(text(card, R.id.name)), 10000);
        assertEquals(View.GONE, card.findViewById(R.id.manage).getVisibility());
        card.findViewById(R.id.follow).performClick();
        waitFor(() -> play.getString(R.string.followed).equals(text(card, R.id.follow)), 10000);
        String fans = "/follower/be-follower?access-token=" + token(v) + "&uid=" + a.uid();
        assertEquals(1, call(fans, null).getAsJsonArray("list").size());
        card.findViewById(R.id.follow).performClick();
        waitFor(() -> play.getString(R.string.global_follow).equals(text(card, R.id.follow)), 10000);
        assertEquals(0, call(fans, null).getAsJsonArray("list").size());
        card.findViewById(R.id.reprot).performClick();
        waitFor(() -> !card.findViewById(R.id.reprot).isEnabled(), 10000);
        assertEquals(a.uid(), call("/test/reports?uid=" + uid(v), null)
                .getAsJsonArray("list").get(0).getAsJsonObject().get("user").getAsLong());
        card.dismiss();

        // another viewer's card, from the viewer strip: a room admin may mute them
        RecyclerView strip = (RecyclerView) play.findViewById(R.id.recyclerView);
        waitFor(() -> strip.getAdapter().getItemCount() == 2, 10000);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 100);
        strip.getChildAt(1).performClick();
        android.app.Dialog otherCard = ShadowDialog.getLatestDialog();
        waitFor(() -> otherCard.findViewById(R.id.manage).isShown(), 10000);
        otherCard.findViewById(R.id.manage).performClick();
        android.app.Dialog manage = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, manage.findViewById(R.id.set_admin).getVisibility());
        manage.findViewById(R.id.mute).performClick();
        waitFor(() -> a.heard(97, 0, String.valueOf(uid(other))), 10000);
        assertTrue(call("/living/add-user?access-token=" + token(other), "rid=" + a.rid)
                .getAsJsonObject("userInfo").get("valid_time").getAsInt() > 0);
    }

    @Test
    public void rankingShowsTheGiversAndAGuardIsBoughtFromTheCard() throws Exception {
        Anchor a = anchor();
        JsonObject fan = newUser("nickName=" + unique("fan") + "&diamondTotal=100");
        call("/gift/send-gift?access-token=" + token(fan), "toUid=" + a.uid() + "&rid=" + a.rid + "&giftId=3&giftTotal=1");
        JsonObject v = viewer("&diamondTotal=5000");
        PlayActivityNew play = watch(a, v);

        play.findViewById(R.id.show_rank).performClick();
        android.app.Dialog rank = ShadowDialog.getLatestDialog();
        RecyclerView ranks = (RecyclerView) rank.findViewById(R.id.listview);
        waitFor(() -> ranks.getAdapter().getItemCount() == 1 && "50".equals(text(rank, R.id.tv_gold_num)), 10000);
        rank.dismiss();

        play.findViewById(R.id.avator).performClick();
        android.app.Dialog card = ShadowDialog.getLatestDialog();
        waitFor(() -> a.name().equals(text(card, R.id.name)), 10000);
        card.findViewById(R.id.guard_1).performClick(); // an empty guard slot
        android.app.Dialog guard = ShadowDialog.getLatestDialog();
        assertEquals("Silver guard", text(guard, R.id.select_guard_name));
        guard.findViewById(R.id.purchese).performClick();
        waitFor(() -> !guard.isShowing(), 10000);
        assertEquals(2000, backendUser(v).get("diamondTotal").getAsInt());
        waitFor(() -> card.findViewById(R.id.guard_1).getTag() != null, 10000); // the card shows the new guard
    }

    @Test
    public void viewerBidsInAnAuctionTheAnchorStarted() throws Exception {
        Anchor a = anchor();
        String no = call("/test/goods?uid=" + a.uid() + "&name=Signed+photo&startPrice=100&farePrice=100", null)
                .get("no").getAsString();
        JsonObject v = viewer("&diamondTotal=1000");
        PlayActivityNew play = watch(a, v);
        call("/auction/start-auction?access-token=" + token(a.user) + "&no=" + no + "&rid=" + a.rid, null);
        waitFor(() -> play.getString(R.string.auction_start_msg).equals(shownToast(play)), 10000);
        TextView badge = (TextView) play.findViewById(R.id.auction_num);
        assertEquals("1", badge.getText().toString());

        play.findViewById(R.id.iv_auction).performClick();
        waitFor(() -> play.findViewById(R.id.listview) != null
                && ((ListView) play.findViewById(R.id.listview)).getAdapter().getCount() == 1, 10000);
        ((ListView) play.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        waitFor(() -> play.findViewById(R.id.bid_layout) != null && play.findViewById(R.id.bid_layout).isShown(), 10000);
        waitFor(() -> a.heard(88, 0, no), 10000); // the watcher count goes to the room

        // the seek bar, opened by a drag on the raise, picks the bid
        TextView raise = (TextView) play.findViewById(R.id.price_up);
        assertEquals("100", raise.getText().toString());
        VerticalSeekBar seek = (VerticalSeekBar) play.findViewById(R.id.seek);
        raise.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 500, 0));
        waitFor(() -> seek.getHeight() > 0, 5000);
        raise.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 500 - seek.getHeight() * 0.6f, 0));
        seek.draw(new Canvas(Bitmap.createBitmap(seek.getWidth(), seek.getHeight(), Bitmap.Config.ARGB_8888)));
        long bid = Long.parseLong(raise.getText().toString());
        assertTrue(bid > 100 && bid < 1000 && bid % 100 == 0);
        play.findViewById(R.id.hummer).performClick();
        TextView mine = (TextView) play.findViewById(R.id.my_price);
        waitFor(() -> String.valueOf(bid).equals(mine.getText().toString()), 10000);
        waitFor(() -> a.heard(90, 0, no), 10000);
        assertEquals(String.valueOf(bid), ((TextView) play.findViewById(R.id.price_now)).getText().toString());
        assertEquals(1000 - bid, backendUser(v).get("diamondTotal").getAsLong());

        // the anchor ends it: the viewer has won
        call("/auction/end-auction?access-token=" + token(a.user) + "&no=" + no, null);
        waitFor(() -> a.heard(91, uid(v), no), 10000);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals(play.getString(R.string.auction_bid_success), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        assertEquals(View.GONE, badge.getVisibility());
        TextView status = (TextView) play.findViewById(R.id.status_btn);
        waitFor(() -> play.getString(R.string.auction_status_done).equals(status.getText().toString()), 10000);
        assertEquals(bid, backendUser(a.user).get("goldTotal").getAsLong());

        // the goods are in the viewer's auction history
        NewGiftActivity gifts = Robolectric.buildActivity(NewGiftActivity.class).setup().get();
        ((ViewGroup) gifts.findViewById(R.id.tabs)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> {
            for (Fragment f : gifts.getSupportFragmentManager().getFragments()) {
                RecyclerView history = f instanceof GiftAuctionFragment ? (RecyclerView) f.getView().findViewById(R.id.list) : null;
                if (history != null && history.getChildCount() == 1) {
                    View row = history.getChildAt(0);
                    return "Signed photo".equals(((TextView) row.findViewById(R.id.auction_name)).getText().toString())
                            && play.getString(R.string.bought).equals(((TextView) row.findViewById(R.id.status)).getText().toString())
                            && String.valueOf(bid).equals(((TextView) row.findViewById(R.id.price)).getText().toString());
                }
            }
            return false;
        }, 10000);
    }

    @Test
    public void roomMessagesOfOthersShowInTheRoom() throws Exception {
        Anchor a = anchor();
        JsonObject v = viewer("");
        PlayActivityNew play = watch(a, v);
        ListView messages = (ListView) play.findViewById(R.id.msg_list);
        RoomTopFragment top = (RoomTopFragment) play.getSupportFragmentManager().findFragmentById(R.id.room_top_layout);
        JsonObject other = newUser("nickName=" + unique("other"));
        String name = other.getAsJsonObject("userInfo").get("nickName").getAsString();
        String from = "\"fromUserId\":" + uid(other) + ",\"nickName\":\"" + name + "\"";
        String list = ",\"touristList\":[" + other.get("userInfo") + "]";

        a.muc.sendMessage("{\"msgType\":86,\"msgContent\":\"\"," + from + list + "}");
        waitFor(() -> listShows(messages, play.getString(R.string.sb_get_into, name)), 10000);
        assertTrue(top.findUserById(uid(other)) != null);
        a.muc.sendMessage("{\"msgType\":3,\"msgContent\":\"\"," + from + "}");
        a.muc.sendMessage("{\"msgType\":4,\"msgContent\":\"\"," + from + "}");
        a.muc.sendMessage("{\"msgType\":85,\"msgContent\":\"\"," + from + list + "}");
        waitFor(() -> listShows(messages, name + " " + play.getString(R.string.room_msg_share)), 10000);
        assertTrue(listShows(messages, name + " " + play.getString(R.string.room_msg_follow)));
        assertTrue(top.findUserById(uid(other)) == null);

        // gifts: a banner for a plain one, the full-screen animation for the airplane
        List<String> shown = new ArrayList<>();
        ViewGroup.OnHierarchyChangeListener played = new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(child.getClass().getSimpleName());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        };
        ((ViewGroup) play.findViewById(R.id.ll_gift)).setOnHierarchyChangeListener(played);
        ((ViewGroup) play.findViewById(R.id.full_screen_gift)).setOnHierarchyChangeListener(played);
        a.muc.sendMessage("{\"msgType\":2,\"msgContent\":\"2\",\"attr1\":\"1\"," + from + "}");
        a.muc.sendMessage("{\"msgType\":2,\"msgContent\":\"29\",\"attr1\":\"1\"," + from + "}");
        waitFor(() -> shown.size() == 2, 10000);
        assertEquals(Arrays.asList("StaticGiftView", "AirplaneView"), shown);
        assertTrue(listShows(messages, name + " sent a Heart"));

        // a bullet message flies over the room instead of joining the list
        a.muc.sendMessage("{\"msgType\":0,\"msgContent\":\"up high\",\"attr1\":\"1\"," + from + "}");
        a.say(0, " down low ");
        waitFor(() -> listShows(messages, a.name() + ": down low"), 10000);
        assertTrue(!listShows(messages, "up high"));

        // a tap on the room sends a bubble
        play.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        play.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 50, 0));
        waitFor(() -> a.heard(1, uid(v), null), 10000);
    }

    @Test
    public void gagKickAndClosingFromTheServerActOnTheViewer() throws Exception {
        Anchor a = anchor();
        JsonObject v = viewer("");
        PlayActivityNew play = watch(a, v);
        View input = play.findViewById(R.id.edit);
        call("/room-admin/mute?access-token=" + token(a.user), "rid=" + a.rid + "&uid=" + uid(v));
        waitFor(() -> !input.isEnabled(), 10000);
        assertEquals(play.getString(R.string.you_have_been_gaged), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        serverSays(a.rid, "{\"msgType\":96,\"msgContent\":\"" + uid(v) + "\"}"); // the mute ran out
        waitFor(input::isEnabled, 10000);

        android.app.Dialog gag = ShadowDialog.getLatestDialog();
        serverSays(a.rid, "{\"msgType\":98,\"msgContent\":\"" + a.uid() + "\"}"); // someone else is kicked
        a.say(0, " still here ");
        waitFor(() -> listShows((ListView) play.findViewById(R.id.msg_list), ": still here"), 10000);
        assertTrue(ShadowDialog.getLatestDialog() == gag && !play.isFinishing());

        serverSays(a.rid, "{\"msgType\":98,\"msgContent\":\"" + uid(v) + "\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() != gag, 10000);
        android.app.Dialog kicked = ShadowDialog.getLatestDialog();
        assertEquals(play.getString(R.string.you_have_been_kicked), text(kicked, android.R.id.message));
        yes(kicked);
        waitFor(play::isFinishing, 5000);
    }

    @Test
    public void closingTheRoomTellsTheViewer() throws Exception {
        Anchor a = anchor();
        PlayActivityNew play = watch(a, viewer(""));
        call("/room-admin/ban?access-token=" + token(a.user), "rid=" + a.rid);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        AlertDialog closed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(play.getString(R.string.room_banned), text(closed, android.R.id.message));
        closed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(play::isFinishing, 5000);
    }

    @Test
    public void redPacketsDropAsTheRoomEarnsAndOpenForDiamonds() throws Exception {
        Anchor a = anchor();
        JsonObject v = viewer("");
        PlayActivityNew play = watch(a, v);
        JsonObject fan = newUser("nickName=" + unique("fan") + "&diamondTotal=1000");
        String car = "toUid=" + a.uid() + "&rid=" + a.rid + "&giftId=4&giftTotal=1";
        call("/gift/send-gift?access-token=" + token(fan), car);
        waitFor(() -> a.heard(6, 0, "0.50"), 10000);
        waitFor(() -> play.findViewById(R.id.packet_progress).isShown(), 10000);
        call("/gift/send-gift?access-token=" + token(fan), car);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPacketDialog, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.open).performClick();
        waitFor(() -> "You got 5 diamonds".equals(shownToast(play)), 10000);
        assertEquals(5, backendUser(v).get("diamondTotal").getAsInt());
        assertEquals(5, AppUtils.getUserInfo(play).getDiamondTotal());
        String packet = a.heardContent(5);
        assertEquals(30003, call("/task/get-red-packets?access-token=" + token(v), "sourceId=" + packet)
                .get("errCode").getAsInt()); // once only
    }

    @Test
    public void miniGameTalksWithTheAppAndAsksForRecharge() throws Exception {
        Anchor a = anchor();
        PlayActivityNew play = watch(a, viewer(""));
        View game = play.findViewById(R.id.iv_game);
        assertTrue(game.isShown());
        game.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        checkBridge(play, (BridgeWebView) play.findViewById(R.id.webview), "http://127.0.0.1:8085/page/game");

        GameActivity screen = Robolectric.buildActivity(GameActivity.class).setup().get();
        checkBridge(screen, (BridgeWebView) screen.findViewById(R.id.webView), "http://127.0.0.1:8085/page/game");
    }

    /** The page loads and hears the game status from the app; its recharge request opens the recharge screen. */
    private static void checkBridge(Activity activity, BridgeWebView web, String url) throws Exception {
        ShadowWebView page = shadowOf(web);
        assertEquals(url, page.getLastLoadedUrl());
        page.getWebViewClient().onPageStarted(web, url, null);
        page.getWebViewClient().onPageFinished(web, url);
        assertTrue(page.getLastEvaluatedJavascript().contains("\\\"handlerName\\\":\\\"app2js\\\""));
        assertTrue(page.getLastEvaluatedJavascript().contains("gamestatus"));
        Object bridge = page.getJavascriptInterface("JsBridgeNative");
        bridge.getClass().getMethod("postMessage", String.class)
                .invoke(bridge, "{\"handlerName\":\"js2app\",\"data\":\"{\\\"cmd\\\":\\\"charge\\\"}\"}");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent recharge = shadowOf(activity).getNextStartedActivity();
        assertEquals("/recharge", recharge.getData().getPath());
        assertEquals(ChargeActivity.class.getName(),
                activity.getPackageManager().resolveActivity(recharge, 0).activityInfo.name);
    }

    @Test
    public void theAnchorMakesAViewerRoomAdminFromTheCardAndRemovesThemFromTheList() throws Exception {
        JsonObject host = logIn("nickName=" + unique("host"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        JsonObject room = startLive(host, "title=t");
        JsonObject fan = newUser("nickName=" + unique("fan"));
        call("/living/add-user?access-token=" + token(fan), "rid=" + room.get("rid").getAsString());
        ActivityController<LiveActivityNew> live = Robolectric.buildActivity(LiveActivityNew.class,
                new Intent().putExtra("roomInfo", new Gson().fromJson(room, RoomInfo.class))).setup();
        closing.add(() -> live.pause().stop().destroy());
        String admins = "/room-admin/index?access-token=" + token(host);

        RecyclerView strip = (RecyclerView) live.get().findViewById(R.id.recyclerView);
        waitFor(() -> strip.getAdapter().getItemCount() == 1, 10000);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 100);
        strip.getChildAt(0).performClick();
        android.app.Dialog card = ShadowDialog.getLatestDialog();
        waitFor(() -> card.findViewById(R.id.manage).isShown(), 10000);
        card.findViewById(R.id.manage).performClick();
        android.app.Dialog manage = ShadowDialog.getLatestDialog();
        manage.findViewById(R.id.set_admin).performClick();
        waitFor(() -> !manage.isShowing(), 10000);
        assertEquals(uid(fan), call(admins, null).getAsJsonArray("list").get(0).getAsJsonObject().get("userId").getAsLong());

        card.findViewById(R.id.manage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit).performClick();
        android.app.Dialog list = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) list.findViewById(R.id.listview);
        waitFor(() -> rows.getAdapter().getCount() == 1, 10000);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(fan.getAsJsonObject("userInfo").get("nickName").getAsString(), ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.del).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 0, 10000);
        assertEquals(0, call(admins, null).getAsJsonArray("list").size());
    }
}
