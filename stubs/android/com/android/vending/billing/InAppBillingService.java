/* Stand-in for the Play Store's in-app billing service (the store is not served here). Bound with the
   action "com.android.vending.billing.InAppBillingService.BIND", it answers UNPAID: billing is
   supported, SKU details are made from the requested ids (title and price from setSku, else the id
   and DEFAULT_PRICE), no purchase is owned, and the buy intent opens BuyFlowActivity, which ends
   RESULT_CANCELED with response code 1 (user cancelled). Only a test's own call to setPaid marks a
   SKU paid: getPurchases and the buy flow then carry that purchase (purchase JSON, empty signature)
   until it is consumed. */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Service {

    public static final String DEFAULT_PRICE = "US$0.99";

    private static final Map<String, String[]> skus = new HashMap<String, String[]>();
    /** Paid, not yet consumed purchases: sku to purchase JSON. */
    private static final Map<String, String> paid = new LinkedHashMap<String, String>();
    private static int orderCount = 0;

    /** Setting: the title and price reported for sku. */
    public static synchronized void setSku(String sku, String title, String price) {
        skus.put(sku, new String[]{title, price});
    }

    /** Test only: marks sku as paid, so the buy flow and getPurchases report it. */
    public static synchronized void setPaid(String sku) {
        orderCount++;
        try {
            JSONObject o = new JSONObject();
            o.put("orderId", "STANDIN." + orderCount);
            o.put("productId", sku);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", 0);
            o.put("purchaseToken", "standin-token-" + orderCount);
            paid.put(sku, o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test only: forgets settings and purchases. */
    public static synchronized void reset() {
        skus.clear();
        paid.clear();
    }

    static synchronized String paidPurchase(String sku) {
        return paid.get(sku);
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
            synchronized (InAppBillingService.class) {
                for (String id : ids) {
                    String[] setting = skus.get(id);
                    try {
                        JSONObject o = new JSONObject();
                        o.put("productId", id);
                        o.put("type", type);
                        o.put("title", setting != null ? setting[0] : id);
                        o.put("price", setting != null ? setting[1] : DEFAULT_PRICE);
                        details.add(o.toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Intent flow = new Intent(InAppBillingService.this, BuyFlowActivity.class).putExtra("sku", sku);
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, flow,
                    PendingIntent.FLAG_UPDATE_CURRENT));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (InAppBillingService.class) {
                for (Map.Entry<String, String> e : paid.entrySet()) {
                    items.add(e.getKey());
                    data.add(e.getValue());
                    signatures.add("");
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (InAppBillingService.class) {
                for (Map.Entry<String, String> e : paid.entrySet()) {
                    try {
                        if (new JSONObject(e.getValue()).getString("purchaseToken").equals(purchaseToken)) {
                            paid.remove(e.getKey());
                            return 0;
                        }
                    } catch (JSONException ex) {
                        throw new IllegalStateException(ex);
                    }
                }
            }
            return 8; // item not owned
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
