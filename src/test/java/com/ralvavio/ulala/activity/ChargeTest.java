package com.ralvavio.ulala.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BuyFlowActivity;
import com.android.vending.billing.InAppBillingService;
import com.google.gson.Gson;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.common.PayWay;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Recharge: the pay ways, Google in-app billing, and the LanreVan SDK's init without a merchant key. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        cleanStart();
        InAppBillingService.reset();
        // Robolectric binds no service itself: bindService hands over the store stand-in's binder, as the system would
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InAppBillingService.class),
                Robolectric.setupService(InAppBillingService.class).onBind(null));
    }

    /** Google Play: pay ways and balance from the backend; the store's purchase screen ends unpaid and the app says so. */
    @Test
    public void googlePlayPurchaseEndsUnpaid() throws Exception {
        logIn("diamondTotal=5");
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        ChargePayActivity pay = pick(charge, "GOOGLEPLAY");
        assertEquals("5", text(charge, R.id.tv_my_gem));

        shadowOf((ListView) pay.findViewById(R.id.sku_list)).performItemClick(1);
        assertEquals("360/4.99", text(pay, R.id.price));
        pay.findViewById(R.id.pay).performClick();
        Activity store = storeAnswer(pay);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
        assertEquals("Purchase cancelled.", shownToast(pay));
    }

    /** A purchase the store reports paid must pass the licence key's signature check; the placeholder key passes none. */
    @Test
    public void paidPurchaseWithoutValidSignatureIsRefused() throws Exception {
        JSONObject login = logIn("diamondTotal=5");
        InAppBillingService.setPaid("diamonds_60");
        ChargePayActivity pay = payScreen(login, "GOOGLEPLAY");
        pay.findViewById(R.id.pay).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(storeAnswer(pay)).getResultCode());
        assertEquals("Signature verification failed for sku diamonds_60.", shownToast(pay));
        assertEquals(5, diamonds(login));
    }

    /** A LanreVan way: no LanreVan.ref (merchant key) ships, so the SDK's init refuses and the app shows why. */
    @Test
    public void lanrevanInitRefusedWithoutMerchantKey() throws Exception {
        logIn("");
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        ChargePayActivity pay = pick(charge, "SMS");
        assertEquals("miss file LanreVan.ref", shownToast(pay));
    }

    /** Sends the store's buy intent, lets the store's purchase screen answer and hands its result back; returns that screen. */
    private Activity storeAnswer(ChargePayActivity pay) {
        ShadowActivity.IntentSenderRequest buy = shadowOf(pay).getLastIntentSenderRequest();
        buy.send();
        Activity store = Robolectric.buildActivity(BuyFlowActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        shadowOf(pay).callOnActivityResult(buy.requestCode, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        return store;
    }

    /** Taps the pay way named on the recharge screen once the list came; returns the pay screen it opens. */
    private static ChargePayActivity pick(ChargeActivity charge, String name) throws Exception {
        ListView ways = (ListView) charge.findViewById(R.id.pay_way_grid);
        TestSupport.waitFor(() -> ways.getAdapter().getCount() > 0 && !text(charge, R.id.tv_my_gem).isEmpty(), 10000);
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            if (((PayWay) ways.getAdapter().getItem(i)).getName().equals(name)) {
                ways.performItemClick(ways.getAdapter().getView(i, null, ways), i, i);
            }
        }
        Intent started = shadowOf(charge).getNextStartedActivity();
        assertEquals(ChargePayActivity.class.getName(), started.getComponent().getClassName());
        return open(started);
    }

    /** The pay screen of the backend's pay way named, opened as the recharge screen opens it. */
    public static ChargePayActivity payScreen(JSONObject login, String name) throws Exception {
        JSONArray ways = get("/system/pay-way-list?access-token=" + login.getString("accessToken")).getJSONArray("payWayList");
        for (int i = 0; i < ways.length(); i++) {
            if (ways.getJSONObject(i).getString("name").equals(name)) {
                PayWay way = new Gson().fromJson(ways.getJSONObject(i).toString(), PayWay.class);
                return open(new Intent(RuntimeEnvironment.getApplication(), ChargePayActivity.class).putExtra("selectedPayWay", way));
            }
        }
        throw new AssertionError("no pay way " + name);
    }

    private static ChargePayActivity open(Intent intent) {
        ChargePayActivity pay = Robolectric.buildActivity(ChargePayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pay;
    }

    /** Creates a backend user and stores its login the way the app does; returns the login answer. */
    public static JSONObject logIn(String query) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject login = get("/test/user?" + query);
        UserInfo user = new Gson().fromJson(login.getJSONObject("userInfo").toString(), UserInfo.class);
        AppUtils.getDaoSession(app).getUserInfoDao().insertOrReplace(user);
        AppUtils.saveAccessToken(app, login.getString("accessToken"));
        AppUtils.saveUid(app, user.getUserId());
        // the app's toasts show only while its task is on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ChargeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return login;
    }

    public static void cleanStart() throws Exception {
        TestSupport.resetStatics();
        // ToastHelper keeps the window manager of the screen it first toasted on
        Field toasts = ToastHelper.class.getDeclaredField("instance");
        toasts.setAccessible(true);
        toasts.set(null, null);
    }

    /** The user's diamonds as the backend now holds them. */
    private static int diamonds(JSONObject login) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ServerConfig.apiBase + "/user-info/index?access-token=" + login.getString("accessToken")).openConnection();
        c.setRequestMethod("POST");
        return read(c.getInputStream()).getJSONObject("userInfo").getInt("diamondTotal");
    }

    public static JSONObject get(String path) throws Exception {
        return read(new URL(ServerConfig.apiBase + path).openStream());
    }

    private static JSONObject read(InputStream in) throws Exception {
        try (Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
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
