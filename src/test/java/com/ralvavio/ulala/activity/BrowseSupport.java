package com.ralvavio.ulala.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Random;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the browse tests: users and lives made through the backend stand-in's own calls. */
public class BrowseSupport {

    public static final Random RANDOM = new Random();

    /** A name no other test uses. */
    public static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36) + RANDOM.nextInt(1000);
    }

    /** GET (form == null) or form POST to the stand-in; returns the JSON answer. */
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
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    public static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** A new user of the stand-in: {accessToken, userInfo}; extra is a query tail like "&isStar=1". */
    public static JsonObject newUser(String nickName, String extra) throws Exception {
        return call("/test/user?nickName=" + enc(nickName) + extra, null);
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
        // toasts look at the top task
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(ctx.getPackageName(), UActivity.class.getName());
        ShadowActivityManager am = shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE));
        am.setTasks(Collections.singletonList(task));
    }

    /** Starts a live of the user through the stand-in; returns its room id. */
    public static String startLive(JsonObject user, String title, String lang) throws Exception {
        return startLive(user, "title=" + enc(title) + "&lang=" + enc(lang));
    }

    /** Starts a live with the given form fields; returns its room id. */
    public static String startLive(JsonObject user, String form) throws Exception {
        JsonObject r = call("/living/start-live?access-token=" + token(user), form);
        return r.getAsJsonObject("roomInfo").get("rid").getAsString();
    }

    /** A new user with a live going on. */
    public static JsonObject newHost(String nickName, String lang, String extra) throws Exception {
        JsonObject host = newUser(nickName, extra);
        startLive(host, nickName + " live", lang);
        return host;
    }
}
