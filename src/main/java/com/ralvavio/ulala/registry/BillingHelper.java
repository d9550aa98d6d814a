package com.ralvavio.ulala.registry;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (version 3) through the Play Store's billing service. Every purchase
 * the store returns is checked against the licence key given to the constructor (SHA1withRSA);
 * one that fails the check is reported as a failure and never handed on as bought.
 */
public class BillingHelper
{
	public interface SetupListener {
		void onSetupFinished(ErrorDetail result);
	}

	public interface QueryListener {
		void onQueryFinished(ErrorDetail result, ItemRegistry registry);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(GooglePurchase purchase, ErrorDetail result);
	}

	public interface ConsumeListener {
		void onConsumeFinished(List<GooglePurchase> purchases, List<ErrorDetail> results);
	}

	public interface PayResultListener {
		void onPayResult(ErrorDetail result, GooglePurchase purchase);
	}

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE = "inapp";

	// Store response codes used here, and this helper's own (negative) codes.
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ERR_REMOTE = -1001;
	private static final int ERR_BAD_RESPONSE = -1002;
	private static final int ERR_VERIFICATION = -1003;

	private final Context context;
	private final String publicKey;
	private IInAppBillingService service;
	private int requestCode;
	private PayResultListener payListener;

	public BillingHelper(Context ctx, String base64PublicKey) {
		context = ctx.getApplicationContext();
		publicKey = base64PublicKey;
	}

	/**
	 * Binds the store's billing service and reports whether in-app billing is supported.
	 */
	public void startSetup(final SetupListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService s = IInAppBillingService.Stub.asInterface(binder);
				int response = BILLING_UNAVAILABLE;
				try {
					if (s != null) {
						response = s.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
					}
				} catch (RemoteException e) {
					response = ERR_REMOTE;
				}
				if (response == 0) {
					service = s;
					listener.onSetupFinished(new ErrorDetail(0, "Setup successful."));
				} else {
					listener.onSetupFinished(new ErrorDetail(response, "Billing not supported (response " + response + ")."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			// No Play Store: bind the service this app declares for the action, if any.
			intent.setPackage(context.getPackageName());
		}
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onSetupFinished(new ErrorDetail(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * The store's answer for the given ids (RESPONSE_CODE, DETAILS_LIST), or null when billing is not
	 * set up or the call fails.
	 */
	public Bundle getSkuDetails(String packageName, ArrayList<String> skuIds) {
		IInAppBillingService s = service;
		if (s == null) {
			return null;
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skuIds);
		try {
			return s.getSkuDetails(API_VERSION, packageName, ITEM_TYPE, query);
		} catch (RemoteException e) {
			return null;
		}
	}

	/**
	 * Reports the owned, unconsumed purchases whose signature checks out. Any purchase that fails
	 * the check is left out and makes the result a failure.
	 */
	public void queryPurchases(QueryListener listener) throws NetworkException {
		IInAppBillingService s = checkSetup();
		ItemRegistry registry = new ItemRegistry();
		ErrorDetail result = new ErrorDetail(0, "Purchases refreshed.");
		String continuation = null;
		try {
			do {
				Bundle b = s.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE, continuation);
				int response = responseCode(b);
				ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				if (response != 0 || data == null || signatures == null) {
					throw new NetworkException(response != 0 ? response : ERR_BAD_RESPONSE,
							"Error refreshing purchases (response " + response + ").");
				}
				for (int i = 0; i < data.size(); i++) {
					GooglePurchase p = new GooglePurchase(data.get(i), signatures.get(i));
					if (verify(p)) {
						registry.add(p);
					} else {
						result = new ErrorDetail(ERR_VERIFICATION, "Signature verification failed for sku " + p.getSku() + ".");
					}
				}
				continuation = b.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continuation));
		} catch (RemoteException e) {
			throw new NetworkException(ERR_REMOTE, "Remote exception while refreshing purchases.", e);
		} catch (JSONException e) {
			throw new NetworkException(ERR_BAD_RESPONSE, "Error parsing purchase data.", e);
		}
		listener.onQueryFinished(result, registry);
	}

	/**
	 * Opens the store's purchase flow for productId; its outcome comes back through
	 * handleActivityResult with the same requestCode and is passed to listener.
	 */
	public void startPurchase(Activity act, String productId, int requestCode, PayResultListener listener)
			throws NetworkException {
		IInAppBillingService s = checkSetup();
		try {
			Bundle b = s.getBuyIntent(API_VERSION, context.getPackageName(), productId, ITEM_TYPE, "");
			int response = responseCode(b);
			if (response != 0) {
				listener.onPayResult(new ErrorDetail(response, "Unable to buy item (response " + response + ")."), null);
				return;
			}
			PendingIntent buyIntent = (PendingIntent) b.getParcelable("BUY_INTENT");
			this.requestCode = requestCode;
			payListener = listener;
			act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			payListener = null;
			listener.onPayResult(new ErrorDetail(ERR_REMOTE, "Failed to send the buy intent."), null);
		}
	}

	/**
	 * Finishes the purchase flow started by startPurchase. Returns false for results that are not
	 * its own.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || payListener == null) {
			return false;
		}
		PayResultListener listener = payListener;
		payListener = null;

		if (data == null) {
			listener.onPayResult(new ErrorDetail(ERR_BAD_RESPONSE, "Null data in purchase result."), null);
			return true;
		}
		int response = responseCode(data.getExtras());
		if (resultCode == Activity.RESULT_OK && response == 0) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (purchaseData == null || signature == null) {
				listener.onPayResult(new ErrorDetail(ERR_BAD_RESPONSE, "Purchase data or signature missing."), null);
				return true;
			}
			try {
				GooglePurchase p = new GooglePurchase(purchaseData, signature);
				if (verify(p)) {
					listener.onPayResult(new ErrorDetail(0, "Purchase successful."), p);
				} else {
					listener.onPayResult(new ErrorDetail(ERR_VERIFICATION, "Signature verification failed for sku " + p.getSku() + "."), p);
				}
			} catch (JSONException e) {
				listener.onPayResult(new ErrorDetail(ERR_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onPayResult(new ErrorDetail(response, "Problem purchasing item (response " + response + ")."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onPayResult(new ErrorDetail(USER_CANCELED, "Purchase cancelled."), null);
		} else {
			listener.onPayResult(new ErrorDetail(ERR_BAD_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	public void consumePurchase(GooglePurchase purchase, PurchaseFinishedListener listener) throws NetworkException {
		listener.onPurchaseFinished(purchase, consume(checkSetup(), purchase));
	}

	/**
	 * Consumes each purchase; results are in the same order as purchases.
	 */
	public void consumeAll(List<GooglePurchase> purchases, ConsumeListener listener) throws NetworkException {
		IInAppBillingService s = checkSetup();
		List<ErrorDetail> results = new ArrayList<ErrorDetail>();
		for (GooglePurchase p : purchases) {
			results.add(consume(s, p));
		}
		listener.onConsumeFinished(purchases, results);
	}

	private ErrorDetail consume(IInAppBillingService s, GooglePurchase purchase) {
		if (TextUtils.isEmpty(purchase.getToken())) {
			return new ErrorDetail(ERR_BAD_RESPONSE, "Purchase has no token.");
		}
		try {
			int response = s.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
			return new ErrorDetail(response, response == 0 ? "Successful consume of sku " + purchase.getSku() + "."
					: "Error consuming sku " + purchase.getSku() + " (response " + response + ").");
		} catch (RemoteException e) {
			return new ErrorDetail(ERR_REMOTE, "Remote exception while consuming sku " + purchase.getSku() + ".");
		}
	}

	private IInAppBillingService checkSetup() throws NetworkException {
		IInAppBillingService s = service;
		if (s == null) {
			throw new NetworkException(BILLING_UNAVAILABLE, "Billing is not set up.");
		}
		return s;
	}

	// The store may send the code as an Integer or a Long, or leave it out when it is 0.
	private static int responseCode(Bundle b) {
		Object code = b == null ? null : b.get("RESPONSE_CODE");
		return code instanceof Number ? ((Number) code).intValue() : 0;
	}

	private boolean verify(GooglePurchase purchase) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchase.getPurchaseData().getBytes("UTF-8"));
			return sig.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
