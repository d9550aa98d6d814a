package com.lanrevan.payment;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.lanrevan.callback.PayCallback;
import com.lanrevan.storage.InstallationId;
import com.lanrevan.storage.Logger;
import com.lanrevan.verification.CommonUtils;
import com.lanrevan.data.CountryInfo;
import com.lanrevan.data.Defaults;
import com.lanrevan.data.PromoInfo;
import com.lanrevan.data.RefConfig;
import com.lanrevan.data.TariffInfo;
import com.lanrevan.pay.flow.PaymentHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds SDK-wide state in statics; init() fills the device fields, loadConfig() the ref config,
 * and the background request the server-driven lists.
 */
public class PayInit {
	public static String language = null;
	private static Activity currentActivity = null;
	private static String installationId = null;
	public static TariffInfo tariffInfo = null;
	public static PromoInfo promoInfo = null;
	public static CountryInfo countryInfo = null;
	public static int countryCode = 0;
	public static String operatorName = null;
	public static String telco = null;
	/** The scheme of the last wallet request. */
	public static String countryName = null;
	public static boolean debugMode = false;
	private static String extraData = "";
	public static int operatorId = 0;
	public static int statusFlag = 0;
	public static int modeFlag = 0;
	public static String imsi = null;
	public static String subscriberId = null;
	public static String imsi2 = null;
	public static String imei = null;
	public static String model = null;
	public static String simCountry = null;
	public static String networkType = "unknow";
	public static String customData = "";
	public static HashMap chargeList = null;
	public static HashMap extraMap = null;
	public static HashMap cacheMap = null;
	public static List cacheList = null;
	public static HashMap tariffList = null;
	public static List promoList = null;
	public static LinkedHashMap refEntries = null;
	public static String[] refKeys = null;
	/** Result codes that are reported to the server, as sent in the init reply. */
	public static List reportCodes = new ArrayList();
	static RefConfig refConfig = null;
	static String authKey = "";
	private static boolean configLoaded = false;
	static boolean initialized = false;

	/**
	 * Clears the server-driven data and ref config so the next init() reloads them; device fields,
	 * authKey and configLoaded are left as they are.
	 */
	public static void reset() {
		PaymentHandler.setWallet(null);
		promoInfo = null;
		chargeList = null;
		cacheMap = null;
		cacheList = null;
		refEntries = null;
		tariffList = null;
		refConfig = null;

		initialized = false;
	}

	public static void setExtraData(String value) {
		extraData = value;
	}

	/**
	 * Throws on a null activity or callback; otherwise returns false on a missing ref file or an
	 * exception, and true once the background request has started, before it finishes.
	 */
	public static boolean init(Activity paramActivity, PayCallback paramPayCallback) {
		boolean result = true;

		if ((paramActivity == null) || (paramPayCallback == null)) {
			CommonUtils.reportLog(paramActivity, CommonUtils.getReportKey(), "LanreVan init error|Reason:Activit or callback is null",
					imsi, 14);
			throw new IllegalArgumentException("Activit or callback can not be null");
		}
		Logger.info("||---- LanreVan init() ---- Start ----||");

		language = CommonUtils.getDeviceInfo(paramActivity);

		Logger.info(language);
		try {
			currentActivity = paramActivity;
			installationId = InstallationId.getInstallationId(paramActivity);
			model = Build.MODEL;
			simCountry = CommonUtils.getSimCountry(paramActivity);

			debugMode = CommonUtils.isDebugMode();
			// A missing permission is only reported; init carries on, and the identifier reads
			// below may then return null.
			if (!CommonUtils.hasPermission(paramActivity, "android.permission.READ_PHONE_STATE")) {
				Log.e("LanreVan",
						"READ_PHONE_STATE have not granted,Please authorize read phone state permission and try again.");
				String permissionError = "LanreVan init error|Phone Model:" + model + "|Reason:READ_PHONE_STATE have not granted";
				CommonUtils.reportLog(paramActivity, CommonUtils.getReportKey(), permissionError, "", 14);
			}

			// Config must load before the request thread starts, because InitTask reads refConfig
			// and authKey without a null check.
			PaymentHandler.initConfig(paramActivity);
			if (!loadConfig(paramActivity, "LanreVan.ref")) {
				CommonUtils.showToast(paramActivity, "ref file should like LanreVan.ref");
				Logger.info("||---- LanreVan init() --Error-- End ----||");
				if (paramPayCallback != null) {
					paramPayCallback.onResult("404", "miss file LanreVan.ref");
				}
				return false;
			}
			subscriberId = CommonUtils.getSubscriberId(paramActivity);
			imsi = subscriberId;
			imei = CommonUtils.getImei(paramActivity);
			Logger.info("imsi:" + imsi + "  imei:" + imei);
			// A null or short IMSI (fewer than 5 characters after trimming) is replaced with a
			// fixed ten-digit value so the request always sends one.
			if ((imsi == null) || (imsi.trim().length() < 5)) {
				imsi = "0000000000";
			}
			operatorId = 0;
			networkType = CommonUtils.getNetworkType(paramActivity);

			// refConfig is non-null here because loadConfig only returns true after creating it.
			Logger.info("productId=" + refConfig.getProductId() + ", promotionId=" + refConfig.getPromotionId() + "operatorId=" + operatorId
					+ "IMSI= " + imsi);

			Logger.info(" start ------ get the operator and other paramter! ----||");
			runInitTask(paramActivity, paramPayCallback);
			Logger.info(" End ------ get the operator and other paramter! ----||");

			Logger.info("||---- LanreVan init() ---- End ----||");

			// Success here only means the thread started; the server result reaches the callback
			// later, on the UI thread.
			return true;
		} catch (Exception localException) {
			localException.printStackTrace();
			initialized = false;
			if (paramPayCallback != null) {
				paramPayCallback.onResult("404", "init()---" + localException.getMessage());
			}
			StackTraceElement[] arrayOfStackTraceElement = localException.getStackTrace();
			StringBuilder localStringBuilder = new StringBuilder();
			int i1 = arrayOfStackTraceElement.length;
			for (int i2 = 0; i2 < i1; i2++) {
				StackTraceElement localStackTraceElement = arrayOfStackTraceElement[i2];
				localStringBuilder.append(localStackTraceElement.toString()).append("\n");
			}
			String initError = "LanreVan init error|Phone Model:" + model + "|Reason:" + localStringBuilder.toString();
			CommonUtils.reportLog(paramActivity, CommonUtils.getReportKey(), initError, imsi, 14);
			Logger.info("||---- LanreVan init() ---- End ----||");
			result = false;
		}

		return result;
	}

	/**
	 * Returns false when the file can't be read or parsed, or has no "lanreVan_JMT_1001" entry; the
	 * configLoaded check is skipped when the flag is false.
	 */
	private static boolean loadConfig(Activity paramActivity, String fileName) {
		if (configLoaded) {
			return true;
		}
		if (refEntries == null) {
			refEntries = new LinkedHashMap();
		}
		try {
			if (refConfig == null) {
				refConfig = new RefConfig(paramActivity, fileName);
			}
			authKey = CommonUtils.getConfigValue(refConfig.getEntries(), "lanreVan_JMT_1001");
			if (authKey == null) {
				return false;
			}
		} catch (XmlPullParserException e) {
			Logger.error("Ill-formatted " + fileName + " file");
			return false;
		} catch (IOException e) {
			Logger.error("Unable to read " + fileName + " file");
			return false;
		} catch (Exception e) {
			Logger.error(e.toString());
			return false;
		}
		// collect every entry key except the "LanreVan" one
		if (refEntries.size() > 1) {
			if (refKeys == null) {
				// One slot fewer than the entries assumes exactly one key equals "LanreVan"; the
				// array is sized only the first time.
				refKeys = new String[refEntries.size() - 1];
			}
			int index = 0;
			Iterator localIterator = refEntries.keySet().iterator();
			while (localIterator.hasNext()) {
				Object key = localIterator.next();
				if (!key.equals("LanreVan")) {
					refKeys[index] = key.toString();
					index++;
				}
			}
		}
		return true;
	}

	public static int getOperatorId() {
		return operatorId;
	}

	public static void runInitTask(Activity paramActivity, PayCallback paramPayCallback) {
		new Thread(new InitTask(paramActivity, paramPayCallback)).start();
	}

	public static String getAppToken() {
		return installationId;
	}

	public static String getImei() {
		return imei;
	}

	public static String getImsi() {
		return imsi;
	}

	public static String getAuthKey() {
		// Never returns null, so callers can take its length directly.
		return authKey == null ? "" : authKey;
	}

	public static int getProductId() {
		return refConfig == null ? 0 : refConfig.getProductId();
	}

	public static String getPromotionId() {
		return refConfig == null ? Defaults.DEFAULT_PROMOTION_ID : refConfig.getPromotionId();
	}

	public static String getExtraData() {
		return extraData;
	}

}
