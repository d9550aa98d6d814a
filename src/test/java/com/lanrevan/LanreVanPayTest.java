package com.lanrevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.lanrevan.pay.flow.PaymentHandler;
import com.lanrevan.pay.flow.ShowResultRunnable;
import com.lanrevan.payment.PayInit;
import com.lanrevan.payment.PayResult;
import com.lanrevan.payment.RequestHelper;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.activity.ChargePayActivity;
import com.ralvavio.ulala.activity.ChargeTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;

import static com.ralvavio.ulala.TestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payments through the LanreVan SDK from the app's pay screen, behind the merchant key check: the
 * test makes the SDK's init request itself, without a key. The payment server stand-in answers
 * unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class LanreVanPayTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /** The SDK keeps its state in statics: forget what a test's init and payments set. */
    @After
    public void tearDown() {
        PayInit.reset();
        PaymentHandler.isInitialized = false;
    }

    /** A card: the SDK's card dialog takes the code, the server charges nothing and the app reports the failure. */
    @Test
    public void cardPayEndsUnpaid() throws Exception {
        ChargePayActivity pay = ChargeTest.payScreen(logIn(""), "12CALL");
        pay.findViewById(R.id.pay).performClick();
        AlertDialog card = cardDialog();
        ((EditText) card.findViewById(R.id.payEdit)).setText("1234 5678 9012");
        card.findViewById(R.id.paybyYes).performClick();
        AlertDialog result = result();
        assertEquals("Fail", shadowOf(result).getTitle());
        assertTrue(shadowOf(result).getMessage().toString(), shadowOf(result).getMessage().toString().matches("The payment failed\\.:.* Payment channel:12call"));
    }

    /** SMS on a Thai SIM: the payer confirms, the payment SMS goes out, and the server's answer to the query is unpaid. */
    @Test
    public void smsPayEndsUnpaid() throws Exception {
        ChargePayActivity pay = ChargeTest.payScreen(logIn(""), "SMS");
        initWithoutKey(pay, "520010000000001");
        pay.findViewById(R.id.pay).performClick();
        confirm();
        AlertDialog result = result();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("4541", sms.getDestinationAddress());
        assertTrue(sms.getText(), sms.getText().matches("3500[A-Za-z]{2}LVUL\\d+"));
        assertEquals("Fail", shadowOf(result).getTitle());
        assertTrue(shadowOf(result).getMessage().toString().startsWith("The payment failed."));
    }

    /** ATM on an Indonesian SIM: the payer confirms, the order goes to the server, which answers it unpaid. */
    @Test
    public void offlinePayEndsUnpaid() throws Exception {
        ChargePayActivity pay = ChargeTest.payScreen(logIn(""), "ATM");
        initWithoutKey(pay, "510100000000001");
        pay.findViewById(R.id.pay).performClick();
        confirm();
        AlertDialog result = result();
        assertEquals("Fail", shadowOf(result).getTitle());
        assertEquals("Not paid: this payment server charges nothing:14850 Payment channel:atm", shadowOf(result).getMessage().toString());
    }

    /** The app tells the result codes apart: the payer's cancel (603), success (200, 201), anything else fails. */
    @Test
    public void appTellsResultCodesApart() throws Exception {
        ChargePayActivity pay = ChargeTest.payScreen(logIn(""), "12CALL");
        pay.findViewById(R.id.pay).performClick();
        cardDialog().findViewById(R.id.paybyNo).performClick();
        assertEquals("user cancel", shadowOf(result()).getTitle());
        for (int code : new int[]{200, 201, 202}) {
            new ShowResultRunnable(new PayResult(code, "UL1", "60/35THB", "3500", "SMS")).run();
            assertEquals(code == 202 ? "Fail" : " Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
    }

    /** What the SDK's init does once it has read the merchant key (the shipped app never gets here): its request, made without a key. */
    private static void initWithoutKey(Activity a, String imsi) {
        assertEquals("200", RequestHelper.requestInit(a, imsi, "", "en", "0", "", 0));
    }

    private static AlertDialog cardDialog() throws Exception {
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.payEdit) != null, 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Confirms the payment in the SDK's prompt. */
    private static void confirm() throws Exception {
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "TIPS".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 10000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The app's dialog with the payment's result. */
    private static AlertDialog result() throws Exception {
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && Arrays.asList(" Success", "Fail", "user cancel")
                .contains(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 15000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
