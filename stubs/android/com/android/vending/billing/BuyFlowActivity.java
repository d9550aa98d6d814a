/* Stand-in for the Play Store's purchase screen, opened by the stand-in InAppBillingService's buy
   intent (extra "sku"). It shows nothing and finishes at once: RESULT_CANCELED with RESPONSE_CODE 1
   (user cancelled), unless a test called InAppBillingService.setPaid for the sku; then RESULT_OK
   with RESPONSE_CODE 0, the purchase JSON in INAPP_PURCHASE_DATA and an empty
   INAPP_DATA_SIGNATURE. */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyFlowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String purchase = InAppBillingService.paidPurchase(getIntent().getStringExtra("sku"));
        Intent result = new Intent();
        if (purchase != null) {
            result.putExtra("RESPONSE_CODE", 0);
            result.putExtra("INAPP_PURCHASE_DATA", purchase);
            result.putExtra("INAPP_DATA_SIGNATURE", "");
            setResult(RESULT_OK, result);
        } else {
            result.putExtra("RESPONSE_CODE", 1);
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
