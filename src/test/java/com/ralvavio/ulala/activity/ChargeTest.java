package com.ralvavio.ulala.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.vending.billing.BuyFlowActivity;
import com.android.vending.billing.InAppBillingService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.common.PayWay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.ralvavio.ulala.TestSupport.backendUser;
import static com.ralvavio.ulala.TestSupport.call;
import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.shownToast;
import static com.ralvavio.ulala.TestSupport.text;
import static com.ralvavio.ulala.TestSupport.token;
import static com.ralvavio.ulala.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Recharge: the pay ways, Google in-app billing, and the LanreVan SDK's init without a merchant key. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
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
        JsonObject login = logIn("diamondTotal=5");
        InAppBillingService.setPaid("diamonds_60");
        ChargePayActivity pay = payScreen(login, "GOOGLEPLAY");
        pay.findViewById(R.id.pay).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(storeAnswer(pay)).getResultCode());
        assertEquals("Signature verification failed for sku diamonds_60.", shownToast(pay));
        assertEquals(5, backendUser(login).get("diamondTotal").getAsInt());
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
        waitFor(() -> ways.getAdapter().getCount() > 0 && !text(charge, R.id.tv_my_gem).isEmpty(), 10000);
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
    public static ChargePayActivity payScreen(JsonObject login, String name) throws Exception {
        JsonArray ways = call("/system/pay-way-list?access-token=" + token(login), null).getAsJsonArray("payWayList");
        for (int i = 0; i < ways.size(); i++) {
            if (ways.get(i).getAsJsonObject().get("name").getAsString().equals(name)) {
                PayWay way = new Gson().fromJson(ways.get(i), PayWay.class);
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
}
