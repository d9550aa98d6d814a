package com.ralvavio.ulala.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.RoomBaseActivity;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.fragment.RoomTopFragment;
import com.ralvavio.ulala.model.RoomInfo;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import static com.ralvavio.ulala.TestSupport.call;
import static com.ralvavio.ulala.TestSupport.chatAs;
import static com.ralvavio.ulala.TestSupport.field;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Going live: the pre-live screen, the broadcast with a viewer on the chat server, the end screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /** The live screen on that room. */
    private static ActivityController<LiveActivityNew> broadcast(JsonObject room) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivityNew.class)
                .putExtra("roomInfo", new Gson().fromJson(room, RoomInfo.class));
        return Robolectric.buildActivity(LiveActivityNew.class, intent).setup();
    }

    private static JsonObject roomOnServer(JsonObject user, String rid) throws Exception {
        return call("/living/get-room-info?access-token=" + token(user) + "&rid=" + rid, null);
    }

    /** Whether the stand-in still holds the host's room, ended or not (its heart-beat finds it). */
    private static boolean held(JsonObject host, String rid) throws Exception {
        return call("/living/heart-beat?access-token=" + token(host), "rid=" + rid).get("errCode").getAsInt() == 0;
    }

    /** Whether the live screen has joined its room's chat (ImHelper answered on the main thread). */
    private static boolean inRoomChat(LiveActivityNew live) throws Exception {
        return field(RoomBaseActivity.class, "multiUserChat").get(live) != null;
    }

    @Test
    public void goLiveChatWithAViewerEndAndDeleteTheLive() throws Exception {
        JsonObject host = logIn("nickName=" + unique("host"));
        TestSupport.keepBasicInfo(host);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        UActivity main = Robolectric.buildActivity(UActivity.class).setup().get();
        main.findViewById(R.id.tab_room).performClick();
        final PreLiveActivity pre = Robolectric.buildActivity(PreLiveActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) pre.findViewById(R.id.edit_title)).setText("Evening talk");
        pre.findViewById(R.id.start_live).performClick();
        waitFor(() -> shadowOf(pre).peekNextStartedActivity() != null, 10000);
        Intent liveIntent = shadowOf(pre).getNextStartedActivity();
        assertEquals(LiveActivityNew.class.getName(), liveIntent.getComponent().getClassName());
        String rid = ((RoomInfo) liveIntent.getSerializableExtra("roomInfo")).getRid();
        JsonObject room = roomOnServer(host, rid).getAsJsonArray("roomInfo").get(0).getAsJsonObject();
        assertEquals("Evening talk", room.get("title").getAsString());
        assertEquals(1, room.get("status").getAsInt());

        ActivityController<LiveActivityNew> controller = Robolectric.buildActivity(LiveActivityNew.class, liveIntent).setup();
        final LiveActivityNew live = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // READY, then the start 50 ms later
        waitFor(() -> live.streamingStarted, 10000);

        // a viewer enters through the backend and the room's chat, then talks and sends a gift
        JsonObject viewer = newUser("nickName=" + unique("viewer"));
        String name = viewer.getAsJsonObject("userInfo").get("nickName").getAsString();
        assertEquals(0, call("/living/add-user?access-token=" + token(viewer),
                "rid=" + rid + "&uid=" + uid(viewer) + "&artistId=" + uid(host)).get("errCode").getAsInt());
        XMPPTCPConnection xmpp = chatAs(viewer);
        try {
            waitFor(() -> inRoomChat(live), 15000);
            MultiUserChat muc = MultiUserChatManager.getInstanceFor(xmpp).getMultiUserChat(rid + "@conference.localhost");
            muc.join(String.valueOf(uid(viewer)));
            String from = "\"fromUserId\":" + uid(viewer) + ",\"nickName\":\"" + name + "\"";
            muc.sendMessage("{\"msgType\":86,\"msgContent\":\"\"," + from + ",\"touristList\":[" + viewer.get("userInfo") + "]}");
            muc.sendMessage("{\"msgType\":0,\"msgContent\":\" hello host \"," + from + "}");
            muc.sendMessage("{\"msgType\":2,\"msgContent\":\"2\",\"attr1\":\"1\"," + from + "}");

            final ListView messages = (ListView) live.findViewById(R.id.msg_list);
            final RoomTopFragment top = (RoomTopFragment) live.getSupportFragmentManager().findFragmentById(R.id.room_top_layout);
            waitFor(() -> listShows(messages, name + ": hello host") && listShows(messages, name + " sent a Heart"), 15000);
            assertTrue(listShows(messages, name + " came in"));
            assertNotNull(top.findUserById(uid(viewer)));

            // the host answers through the chat bar
            live.findViewById(R.id.iv_chat).performClick();
            ((EditText) live.findViewById(R.id.edit)).setText("welcome");
            live.findViewById(R.id.send).performClick();
            Message got;
            do {
                got = muc.nextMessage(10000);
            } while (got != null && !String.valueOf(got.getBody()).contains("welcome"));
            assertNotNull(got);
            assertTrue(got.getBody().contains("\"fromUserId\":" + uid(host)));
        } finally {
            xmpp.disconnect();
        }

        // end the live after a few seconds on air
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        long elapsed = ((RoomTopFragment) live.getSupportFragmentManager().findFragmentById(R.id.room_top_layout)).getElapsedMillis();
        assertTrue(elapsed >= 3000);
        live.findViewById(R.id.rl_close).performClick();
        Intent endIntent = shadowOf(live).getNextStartedActivity();
        assertEquals(EndLiveActivity.class.getName(), endIntent.getComponent().getClassName());
        controller.pause().stop().destroy();
        final EndLiveActivity end = Robolectric.buildActivity(EndLiveActivity.class, endIntent).setup().get();
        SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
        hms.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        assertEquals(hms.format(new Date(elapsed)), ((TextView) end.findViewById(R.id.duration)).getText().toString());
        final TextView viewers = (TextView) end.findViewById(R.id.room_num_viewer);
        waitFor(() -> viewers.getText().length() > 0, 10000);
        assertEquals("1", viewers.getText().toString());
        assertTrue(end.findViewById(R.id.too_short).isShown()); // under a minute: no replay is kept
        assertTrue(held(host, rid));

        end.findViewById(R.id.delete).performClick();
        waitFor(end::isFinishing, 10000);
        assertFalse(held(host, rid));
    }

    @Test
    public void aRefusedCameraStopsTheLive() throws Exception {
        JsonObject host = logIn("nickName=" + unique("nocam"));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        PreLiveActivity pre = Robolectric.buildActivity(PreLiveActivity.class).setup().get();
        pre.findViewById(R.id.start_live).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(pre).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        pre.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(pre.getString(R.string.message_permission_camera), shownToast(pre));
        assertEquals(0, call("/living/get-living?access-token=" + token(host), null).getAsJsonArray("roomInfo").size());

        // the camera refused on the live screen itself: the device reports it and nothing is streamed
        ActivityController<LiveActivityNew> controller = broadcast(startLive(host, "title=t"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(controller.get().getString(R.string.message_permission_camera),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(controller.get().streamingStarted);
        controller.pause().stop().destroy();
    }

    @Test
    public void theHeartBeatReachesTheBackend() throws Exception {
        JsonObject host = logIn("nickName=" + unique("beat"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        JsonObject room = startLive(host, "title=t");
        final String rid = room.get("rid").getAsString();
        final long started = room.get("updateAt").getAsLong();
        Thread.sleep(5);
        ActivityController<LiveActivityNew> controller = broadcast(room);
        waitFor(() -> roomOnServer(host, rid).getAsJsonArray("roomInfo").get(0).getAsJsonObject().get("updateAt").getAsLong() > started, 10000);
        controller.pause().stop().destroy();
    }
}
