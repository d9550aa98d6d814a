package com.lanrevan.verification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanrevan.callback.ApiResponse;
import com.lanrevan.core.http.HttpClient;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.Messages;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.data.UrlBuilder;
import com.lanrevan.pay.flow.JsonResponseParser;
import com.lanrevan.pay.flow.PaymentHandler;
import com.lanrevan.pay.flow.ShowResultRunnable;
import com.lanrevan.payment.PayAction;
import com.lanrevan.payment.PayInit;
import com.lanrevan.payment.PayResult;
import com.lanrevan.payment.RequestHelper;
import com.lanrevan.storage.Logger;
import com.lanrevan.storage.PreferenceStore;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Device, dialog, preference and reporting helpers shared by the SDK.
 */
public class CommonUtils {
	/** The SIM slot payment SMS are sent from on dual-SIM devices. */
	public static int defaultSimSlot = 0;
	private static Map priceMap = new HashMap();
	private static ProgressDialog progressDialog = null;

	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int toIntOrDefault(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * The value of a top-level key of a reply as text, or null when the key is missing.
	 */
	public static String optValue(JsonResponseParser.ResponseMap map, String key) {
		try {
			return String.valueOf(map.getObject(key));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * An empty value counts as missing.
	 */
	public static String getConfigValue(Map entries, String key) {
		String value = (String) entries.get(key);
		return TextUtils.isEmpty(value) ? null : value;
	}

	/**
	 * Returns the labels of the channel's section of the ref file, or null when it has none; the
	 * label to price map is kept for getPriceMap().
	 */
	public static String[] loadRefFile(Activity activity, String channel) {
		LinkedHashMap section = PayInit.refEntries == null ? null : (LinkedHashMap) PayInit.refEntries.get(channel);
		if (section == null) {
			return null;
		}
		priceMap = section;
		return (String[]) section.keySet().toArray(new String[0]);
	}

	public static Map getPriceMap() {
		return priceMap;
	}

	// ---- device ----

	public static String getDeviceInfo(Activity activity) {
		return Locale.getDefault().toString();
	}

	public static String getReleaseVersion() {
		return Build.VERSION.RELEASE;
	}

	public static boolean isDebugMode() {
		return Log.isLoggable("LanreVan", Log.DEBUG);
	}

	public static boolean hasPermission(Activity activity, String permission) {
		return activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isAppInstalled(Activity activity, String packageName, int minVersionCode) {
		try {
			return activity.getPackageManager().getPackageInfo(packageName, 0).versionCode >= minVersionCode;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Null when the phone state can't be read.
	 */
	public static String getSubscriberId(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Null when the phone state can't be read.
	 */
	public static String getImei(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getSimCountry(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
	}

	/**
	 * -1 when the slot has no active SIM or the subscription can't be read.
	 */
	public static int getSubscriptionId(Context context, int slot) {
		try {
			SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
			return info == null ? -1 : info.getSubscriptionId();
		} catch (Throwable e) {
			return -1;
		}
	}

	public static String getNetworkType(Context context) {
		if (NetworkChecker.isWifi(context)) {
			return "wifi";
		}
		return NetworkChecker.isMobile(context) ? "mobile" : "unknow";
	}

	/**
	 * One SIM unless a second IMSI different from the first is known.
	 */
	public static boolean isSingleSim() {
		return TextUtils.isEmpty(PayInit.imsi2) || PayInit.imsi2.equals(PayInit.imsi);
	}

	// ---- phone number ----

	/** Keeps only the digits of the number. */
	public static String normalizePhoneNumber(String phone) {
		return phone.replaceAll("[^0-9]", "");
	}

	/**
	 * True when the operator's number prefixes are known and the number starts with none of them.
	 */
	public static boolean isOtherTelcoNumber(String phone) {
		if (PayInit.tariffInfo == null || PayInit.tariffInfo.telcoPrefixes.length == 0) {
			return false;
		}
		String number = normalizePhoneNumber(phone);
		for (String prefix : PayInit.tariffInfo.telcoPrefixes) {
			if (number.startsWith(prefix.trim())) {
				return false;
			}
		}
		return true;
	}

	public static String getSavedPhoneNumber(Context context) {
		PreferenceStore.initPreferences(context, "LanreVan");
		return PreferenceStore.loadString("LanreVan_phone", "");
	}

	public static void savePhoneNumber(Context context, String phone) {
		PreferenceStore.initPreferences(context, "LanreVan");
		PreferenceStore.saveString("LanreVan_phone", phone);
		PreferenceStore.commitChanges();
	}

	// ---- init reply ----

	/**
	 * Takes the result codes the server wants reported, the "reportCodes" array of the init reply.
	 */
	public static void applyResponse(JsonResponseParser.ResponseMap map) {
		PayInit.reportCodes.clear();
		try {
			JSONArray codes = (JSONArray) map.getObject("reportCodes");
			for (int i = 0; i < codes.length(); i++) {
				PayInit.reportCodes.add(Integer.valueOf(codes.getInt(i)));
			}
		} catch (Exception e) {
			Logger.debug("no reportCodes");
		}
	}

	/**
	 * The "promoList" array of the init reply as texts; empty when missing.
	 */
	public static List parsePromoList(JsonResponseParser.ResponseMap map) {
		List promos = new ArrayList();
		try {
			JSONArray list = (JSONArray) map.getObject("promoList");
			for (int i = 0; i < list.length(); i++) {
				promos.add(list.get(i).toString());
			}
		} catch (Exception e) {
			Logger.debug("no promoList");
		}
		return promos;
	}

	/**
	 * Keeps the server addresses and the hour they were got, for the next start.
	 */
	public static void finishInit(Activity activity) {
		PreferenceStore.initPreferences(activity, "LanreVan");
		if (PaymentHandler.statUrl != null) {
			PreferenceStore.saveString("LanreVan_statUrl", PaymentHandler.statUrl);
		}
		if (PaymentHandler.apiUrl != null) {
			PreferenceStore.saveString("LanreVan_apiUrl", PaymentHandler.apiUrl);
		}
		PreferenceStore.saveInt("LanreVan_verionTime", RequestHelper.currentHour());
		PreferenceStore.commitChanges();
	}

	// ---- dialogs ----

	public static void showToast(final Context context, final String text) {
		runOnMainThread(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Replaces any progress dialog shown before; may be called from any thread.
	 */
	public static void showProgress(final Activity activity, final String title, final String message) {
		runOnMainThread(new Runnable() {
			public void run() {
				closeProgress();
				if (!activity.isFinishing()) {
					progressDialog = ProgressDialog.show(activity, title, message, true, false);
				}
			}
		});
	}

	public static void dismissProgress() {
		runOnMainThread(new Runnable() {
			public void run() {
				closeProgress();
			}
		});
	}

	private static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static void closeProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Logger.debug("progress dismiss error");
			}
			progressDialog = null;
		}
	}

	/**
	 * A dialog with OK and Cancel buttons that have no action yet; the caller sets them after
	 * show().
	 */
	public static AlertDialog createDialog(Context context, String title, CharSequence message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(Messages.getMessage((byte) 0), null)
				.setNegativeButton(Messages.getMessage((byte) 1), null).create();
	}

	public static void showConfirm(final Activity activity, final String title, final String message,
			final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
						.setPositiveButton(Messages.getMessage((byte) 0), okListener)
						.setNegativeButton(Messages.getMessage((byte) 1), cancelListener).show();
			}
		});
	}

	// ---- results and reports ----

	/**
	 * Hands a payment that failed before it started to the app's PayAction.
	 */
	public static void recordFailure(Activity activity, String customId, String price, int code, String channel,
			String message) {
		Logger.error("pay failed:" + code + "|" + channel + "|" + message);
		PayResult result = new PayResult(code, customId, "", price, channel);
		result.setMessage(message);
		activity.runOnUiThread(new ShowResultRunnable(result));
	}

	/**
	 * Sends a log line of the given type to the server in the background; a failed send is only
	 * logged.
	 */
	public static void reportLog(Context context, String key, String info, String extra, int type) {
		final Map params = new HashMap();
		params.put("key", key);
		params.put("info", info);
		params.put("extra", extra);
		params.put("type", Integer.valueOf(type));
		params.put("productid", Integer.valueOf(PayInit.getProductId()));
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient.post(UrlBuilder.getLogUrl(), params);
				} catch (Exception e) {
					Logger.debug("report log error:" + e.getMessage());
				}
			}
		}).start();
	}

	public static String getReportKey() {
		return PayInit.getAppToken() == null ? "" : PayInit.getAppToken();
	}

	/**
	 * Asks the server for the state of an order in the background and hands it to the callback on
	 * the UI thread; an unreachable server gives NETWORK_ERROR.
	 */
	public static void sendOrder(final Activity activity, final PayAction callback, final String customId,
			final String transactionId, final int smsId) {
		new Thread(new Runnable() {
			public void run() {
				Map params = new HashMap();
				params.put("transactionId", transactionId);
				params.put("customerId", customId);
				params.put("smsId", Integer.valueOf(smsId));
				final PayResult result = new PayResult(queryStatus(params), transactionId, "", "", "");
				activity.runOnUiThread(new Runnable() {
					public void run() {
						callback.execute(result);
					}
				});
			}
		}).start();
	}

	/**
	 * Called after the payment SMS went out: asks the server whether it was charged and reports
	 * the answer. Must run off the UI thread.
	 */
	public static void checkSmsResult(PayTransaction transaction, String transactionId, int smsCount) {
		Map params = new HashMap();
		params.put("transactionId", transactionId);
		params.put("customerId", transaction.getCustomerId());
		params.put("smsCount", Integer.valueOf(smsCount));
		PaymentHandler.handleResult(queryStatus(params), transaction);
	}

	private static int queryStatus(Map params) {
		try {
			ApiResponse response = HttpClient.post(UrlBuilder.getQueryUrl(), params);
			if (response.getCode() != ErrorCodes.SUCCESS) {
				return ErrorCodes.NETWORK_ERROR;
			}
			return JsonResponseParser.parse(response.getBody()).getInt("status");
		} catch (Exception e) {
			Logger.error("query error:" + e.getMessage());
			return ErrorCodes.NETWORK_ERROR;
		}
	}
}
