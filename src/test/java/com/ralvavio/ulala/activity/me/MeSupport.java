package com.ralvavio.ulala.activity.me;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.activity.UActivity;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.fragment.ProfileFragment;
import com.ralvavio.ulala.util.AppUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Scanner;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the Me-tab tests: a logged-in backend user, calls to the backend, what a screen shows. */
public class MeSupport {

    /** Creates a backend user and stores it the way a login does; returns the login answer. */
    public static JSONObject logIn(String query) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject login = get("/test/user?" + query);
        UserInfo user = new Gson().fromJson(login.getJSONObject("userInfo").toString(), UserInfo.class);
        AppUtils.getDaoSession(app).getUserInfoDao().insertOrReplace(user);
        AppUtils.saveAccessToken(app, login.getString("accessToken"));
        AppUtils.saveUid(app, user.getUserId());
        // the app's toasts show only while its task is on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, UActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return login;
    }

    /** The user as the backend now holds it, seen by its own token. */
    public static JSONObject backendUser(JSONObject login) throws Exception {
        return post("/user-info/index?access-token=" + login.getString("accessToken"), "").getJSONObject("userInfo");
    }

    public static JSONObject get(String path) throws Exception {
        return new JSONObject(read(new URL(ServerConfig.apiBase + path).openStream()));
    }

    public static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ServerConfig.apiBase + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(read(c.getInputStream()));
    }

    public static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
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
    public static View page(android.support.v4.app.FragmentActivity screen, Class<?> type) {
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** Opens the Me tab of the main screen and returns the profile it shows. */
    public static View profileOf(UActivity home) throws Exception {
        click(home.findViewById(R.id.tab_me));
        TestSupport.waitFor(() -> {
            View profile = page(home, ProfileFragment.class);
            return profile != null && text(profile, R.id.text_username).length() > 0;
        }, 5000);
        return page(home, ProfileFragment.class);
    }

    /** Ends a running resend countdown of a code screen (the owner's "countdown") and waits until it has stopped. */
    public static void stopCountdown(Object owner, TextView send) throws Exception {
        Field countdown = owner.getClass().getDeclaredField("countdown");
        countdown.setAccessible(true);
        countdown.setInt(owner, 0);
        String again = send.getContext().getString(R.string.login_security_code_send_again_string);
        TestSupport.waitFor(() -> again.equals(send.getText().toString()), 5000);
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

    /** The text of the toast the app's ToastHelper shows over the screen, or null. */
    public static String shownToast(Activity a) {
        ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
        String shown = null;
        for (View v : wm.getViews()) {
            TextView t = (TextView) v.findViewById(R.id.text);
            if (t != null) {
                shown = t.getText().toString();
            }
        }
        return shown;
    }
}
