package com.ralvavio.ulala;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavio.ulala.activity.UActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.RadioInform;
import com.ralvavio.ulala.database.Gift;
import com.ralvavio.ulala.database.GuardItem;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.fragment.ProfileFragment;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.xmpp.ConnectionManager;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: clears the app's static caches between tests, waits for answers that arrive
 * on the main looper, calls the backend stand-in, signs its users in as the app does, and reads
 * what the screens show.
 */
public class TestSupport {

    public static final Random RANDOM = new Random();

    /** The app caches the session, the user, the REST client and the toast window in statics; each test starts clean. */
    public static void resetStatics() throws Exception {
        // Answers still in flight from the previous test land first, so they can't refill the caches.
        settle();
        field(AppUtils.class, "daoSession").set(null, null);
        field(AppUtils.class, "userInfo").set(null, null);
        field(AppUtils.class, "gifts").set(null, null);
        field(AppUtils.class, "guardItems").set(null, null);
        field(DataService.class, "mInstance").set(null, null);
        field(ToastHelper.class, "instance").set(null, null); // it keeps the window manager of its last toast
        ConnectionManager.release();
    }

    /** Lets answers and messages still on their way land on the main looper for half a second. */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** A field the class declares, made accessible. */
    public static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A name no other test uses. */
    public static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36) + RANDOM.nextInt(1000);
    }

    public static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** GET (form == null) or form POST to the backend stand-in; returns its JSON answer. */
    public static JsonObject call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ServerConfig.apiBase + path).openConnection();
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        return JsonParser.parseString(read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())).getAsJsonObject();
    }

    /** All the stream holds, as text. */
    public static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** A new user of the stand-in: {accessToken, userInfo}; query is like "nickName=Amy&diamondTotal=5" ("uid=" gives an existing one). */
    public static JsonObject newUser(String query) throws Exception {
        return call("/test/user?" + query, null);
    }

    /** A new user, signed in. */
    public static JsonObject logIn(String query) throws Exception {
        JsonObject user = newUser(query);
        signIn(user);
        return user;
    }

    /** Keeps the gifts, guards and announcements of the backend's basic info, as the app does at its start. */
    public static void keepBasicInfo(JsonObject user) throws Exception {
        JsonObject basic = call("/public/basic-info?access-token=" + token(user), null);
        Context ctx = RuntimeEnvironment.getApplication();
        AppUtils.getDaoSession(ctx).getGiftDao().insertInTx(new Gson().fromJson(basic.get("giftList"), Gift[].class));
        AppUtils.getDaoSession(ctx).getGuardItemDao().insertInTx(new Gson().fromJson(basic.get("guardList"), GuardItem[].class));
        ServerConfig.radioInforms = Arrays.asList(new Gson().fromJson(basic.get("radioInform"), RadioInform[].class));
    }

    public static long uid(JsonObject user) {
        return user.getAsJsonObject("userInfo").get("userId").getAsLong();
    }

    public static String token(JsonObject user) {
        return user.get("accessToken").getAsString();
    }

    /** Stores the login the way the app does, so the app's screens run as this user. */
    public static void signIn(JsonObject user) {
        Context ctx = RuntimeEnvironment.getApplication();
        UserInfo info = new Gson().fromJson(user.get("userInfo"), UserInfo.class);
        AppUtils.getDaoSession(ctx).getUserInfoDao().insertOrReplace(info);
        AppUtils.saveAccessToken(ctx, token(user));
        AppUtils.saveUid(ctx, info.getUserId());
        inForeground();
    }

    /** Puts the app's task on top: the app shows its toasts only then. */
    public static void inForeground() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, UActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The user as the backend now holds it, seen by its own token. */
    public static JsonObject backendUser(JsonObject user) throws Exception {
        return call("/user-info/index?access-token=" + token(user), "").getAsJsonObject("userInfo");
    }

    /** Starts a live of the user with the given form fields; returns its roomInfo. */
    public static JsonObject startLive(JsonObject user, String form) throws Exception {
        return call("/living/start-live?access-token=" + token(user), form).getAsJsonObject("roomInfo");
    }

    /** A new user with a live going on; extra is a query tail like "&isStar=1". */
    public static JsonObject newHost(String nickName, String lang, String extra) throws Exception {
        JsonObject host = newUser("nickName=" + enc(nickName) + extra);
        startLive(host, "title=" + enc(nickName + " live") + "&lang=" + enc(lang));
        return host;
    }

    /** The user on the chat server, connected and logged in with Smack. */
    public static XMPPTCPConnection chatAs(JsonObject user) throws Exception {
        XMPPTCPConnection xmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("127.0.0.1").setPort(5222).setServiceName("localhost")
                .setUsernameAndPassword(String.valueOf(uid(user)), user.getAsJsonObject("userInfo").get("password").getAsString())
                .build());
        xmpp.connect();
        xmpp.login();
        return xmpp;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static void click(View v) {
        shadowOf(v).checkedPerformClick();
    }

    /** Whether a row of the list shows the text. */
    public static boolean listShows(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((TextView) adapter.getView(i, null, list)).getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The text of the toast the app's ToastHelper shows, or null. */
    public static String shownToast(Context context) {
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        String shown = null;
        for (View v : wm.getViews()) {
            TextView t = (TextView) v.findViewById(R.id.text);
            if (t != null) {
                shown = t.getText().toString();
            }
        }
        return shown;
    }

    /** The dialog of the given class that shows now, or null. */
    public static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        return null;
    }

    /** The next screen of the given class that a screen started (others it started are passed over). */
    public static Intent started(Activity from, Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Builds the next screen of the given class that a screen started. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The view of the screen's page held by a fragment of the given class, or null. */
    public static View page(FragmentActivity screen, Class<?> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** Opens the Me tab of the main screen and returns the profile it shows. */
    public static View profileOf(UActivity home) throws Exception {
        click(home.findViewById(R.id.tab_me));
        waitFor(() -> {
            View profile = page(home, ProfileFragment.class);
            return profile != null && text(profile, R.id.text_username).length() > 0;
        }, 5000);
        return page(home, ProfileFragment.class);
    }
}
