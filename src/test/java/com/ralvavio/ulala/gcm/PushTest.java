package com.ralvavio.ulala.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.gson.JsonObject;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.activity.PlayActivityNew;
import com.ralvavio.ulala.activity.entrance.LogoActivity;
import com.ralvavio.ulala.activity.me.AboutUs;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.view.MissionDownDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.ralvavio.ulala.TestSupport.call;
import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.newUser;
import static com.ralvavio.ulala.TestSupport.startLive;
import static com.ralvavio.ulala.TestSupport.uid;
import static com.ralvavio.ulala.TestSupport.unique;
import static com.ralvavio.ulala.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages and token refreshes delivered through the Play services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /** Starts the app's service that the manifest names for this action, as Play services does. */
    private void deliver(Intent intent) throws Exception {
        intent.setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.serviceInfo.name);
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void push(String noticeType, String message, String key, String value) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "/topics/global").putExtra("noticeType", noticeType).putExtra("message", message);
        if (key != null) {
            intent.putExtra(key, value);
        }
        deliver(intent);
    }

    private Notification notification(String text) {
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (text.equals(shadowOf(n).getContentText().toString())) {
                return n;
            }
        }
        return null;
    }

    private static String target(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void eachTypeOfMessageGivesItsNotificationOrDialog() throws Exception {
        // two anchors go live: each notice opens its own anchor's room
        String[] rids = new String[2];
        Notification[] lives = new Notification[2];
        for (int i = 0; i < 2; i++) {
            JsonObject host = newUser("nickName=" + unique("push") + "&isStar=1");
            JsonObject room = startLive(host, "title=On+air&lang=en");
            rids[i] = room.get("rid").getAsString();
            push("0", "Live now " + i, "roomInfo", room.toString());
            lives[i] = shadowOf(notifications).getNotification((int) uid(host));
            assertEquals(notification("Live now " + i), lives[i]);
        }
        for (int i = 0; i < 2; i++) {
            assertEquals(PlayActivityNew.class.getName(), target(lives[i]));
            RoomInfo opened = (RoomInfo) shadowOf(lives[i].contentIntent).getSavedIntent().getSerializableExtra("roomInfo");
            assertEquals(rids[i], opened.getRid());
            assertEquals(1, opened.getStatus());
        }

        push("1", "Said hello", null, null);
        assertEquals(LogoActivity.class.getName(), target(notification("Said hello")));
        push("7", "News", null, null);
        assertEquals(LogoActivity.class.getName(), target(notification("News")));

        AboutUs screen = Robolectric.buildActivity(AboutUs.class).setup().get();
        push("3", "", "boxInfo", "{\"msgBoxType\":1,\"msgTitle\":\"Mission done\",\"msgBody\":\"You got 5 gold\"}");
        MissionDownDialog done = (MissionDownDialog) ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals("Mission done", ((TextView) done.findViewById(R.id.title)).getText().toString());
        assertNull(notification(""));
        screen.finish();
    }

    @Test
    public void messagesWithoutWhatTheirTypeNeedsShowNothing() throws Exception {
        AboutUs screen = Robolectric.buildActivity(AboutUs.class).setup().get();
        push(null, "No type", null, null);
        push("0", "No room", null, null);
        push("0", "Broken room", "roomInfo", "{uid:");
        push("3", "", "boxInfo", "");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        screen.finish();
    }

    @Test
    public void tokenRefreshSendsTheNewTokenAndSubscribes() throws Exception {
        JsonObject me = logIn("nickName=" + unique("token"));
        GcmPubSub.subscribedTopics.clear();
        deliver(new Intent("com.google.android.gms.iid.InstanceID"));
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        String token = app.getString(R.string.gcm_defaultSenderId) + ":" + app.getPackageName();
        waitFor(() -> token.equals(call("/test/device-token?uid=" + uid(me), null)
                .get("deviceToken").toString().replace("\"", "")), 5000);
        assertTrue(GcmPubSub.subscribedTopics.contains("/topics/global"));
    }
}
