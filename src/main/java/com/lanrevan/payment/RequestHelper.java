package com.lanrevan.payment;

import android.content.Context;
import android.text.TextUtils;

import com.lanrevan.exception.PayException;
import com.lanrevan.core.http.HttpClient;
import com.lanrevan.storage.Logger;
import com.lanrevan.storage.PreferenceStore;
import com.lanrevan.verification.CommonUtils;
import com.lanrevan.verification.Crypto;
import com.lanrevan.verification.JsonEncoder;
import com.lanrevan.data.ChargeParser;
import com.lanrevan.data.CountryInfo;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.Messages;
import com.lanrevan.data.PromoInfo;
import com.lanrevan.data.TariffInfo;
import com.lanrevan.data.UrlBuilder;
import com.lanrevan.pay.flow.JsonResponseParser;
import com.lanrevan.pay.flow.PayDispatcher;
import com.lanrevan.pay.flow.PaymentHandler;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Builds and sends the init request and copies the parsed response into PayInit and PaymentHandler
 * statics.
 */
public abstract class RequestHelper {
	private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private static final DateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");
	private static final int[] amountTable = { 10000, 13000, 12000, 11000, 10000, 8000, 7000 };
	private static final SecureRandom secureRandom = new SecureRandom();

	private static char randomChar(Random paramRandom) {
		char letter;
		if (paramRandom.nextInt(2) == 0)
			letter = (char) (paramRandom.nextInt(26) + 65);
		else
			letter = (char) (paramRandom.nextInt(26) + 97);
		return letter;
	}

	/**
	 * The TID is up to four authKey characters, then a 14-digit timestamp, then two random
	 * letters; for example, key "ABCDEF" gives "ABCD" + timestamp + "xQ".
	 */
	public static synchronized String generateTid() {
		StringBuffer localStringBuffer = new StringBuffer();
		String tid = "000000000000";
		try {
			SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String timestamp = localSimpleDateFormat.format(new Date());
			Logger.info("generate tid:" + timestamp);
			if (PayInit.getAuthKey().length() > 4) {
				tid = localStringBuffer.append(PayInit.getAuthKey().subSequence(0, 4)).append(timestamp)
						.append(appendRandomSuffix("")).toString();
			} else {
				tid = localStringBuffer.append(PayInit.getAuthKey()).append(timestamp).append(appendRandomSuffix(""))
						.toString();
			}
		} catch (Exception localException) {
		}
		return tid;
	}

	public static String getPlaceholder(int paramInt) {
		return "";
	}

	/**
	 * Returns "200" only when the response parsed without throwing; every failure path reports the
	 * error and returns "404".
	 */
	public static String requestInit(Context paramContext, String imsi, String imei, String language,
			String promotionId, String authKey, int attempt) {
		String url = UrlBuilder.build(attempt, language);
		Map localHashMap = new HashMap();
		if ((language != null) && (language.length() > 0)) {
			localHashMap.put("lan", language);
		}
		localHashMap.put("productid", Integer.valueOf(PayInit.getProductId()));
		localHashMap.put("imsi", imsi);
		// The second IMSI is sent only when it differs from the primary one.
		if ((PayInit.imsi2 != null) && (!imsi.equals(PayInit.imsi2))) {
			localHashMap.put("imsi2", PayInit.imsi2);
			localHashMap.put("defaultsim", CommonUtils.defaultSimSlot);
		}
		localHashMap.put("imei", imei);
		localHashMap.put("promotionId", promotionId);
		localHashMap.put("v", 100038000);
		
		localHashMap.put("rv", CommonUtils.getReleaseVersion());
		localHashMap.put("model", PayInit.model);
		if (!PayInit.networkType.equals("unknow")) {
			localHashMap.put("networktype", PayInit.networkType);
		}
		String initData = "";
		try {
			initData = JsonEncoder.encode(localHashMap).toString();
			
			  // The encrypt value covers the JSON of every field added before it, followed by
			  // authKey; fields added after it are not covered.
			  localHashMap.put("encrypt", Crypto.encrypt(initData + PayInit.getAuthKey()));
		} catch (PayException localPayException) {
			localPayException.printStackTrace();
			String encryptError = "LanreVan init error|Phone Model:" + PayInit.model + "|Reason:encrypt error ";
			CommonUtils.reportLog(paramContext, CommonUtils.getReportKey(), encryptError, PayInit.imsi, 14);
			return "404";
		}

		String response = null;
		try {
			
			response = HttpClient.post(paramContext, url, initData, localHashMap).getBody();
			
			// A non-empty response is cached under "init_json" so a later failed final attempt can
			// reuse it.
			if (!TextUtils.isEmpty(response)) {
				PreferenceStore.initPreferences(paramContext, "LanreVan");
				PreferenceStore.saveString("init_json", response);
				PreferenceStore.commitChanges();
			}
		} catch (Exception requestException) {
			try {
				requestException.printStackTrace();
				// on the last attempt fall back to the cached init response
				if (attempt == 3) {
					PreferenceStore.initPreferences(paramContext, "LanreVan");
					// An empty cache gives "", and the parser below then decides the outcome.
					response = PreferenceStore.loadString("init_json", "");
					String connectError = "|LanreVan init error|Phone Model:" + PayInit.model + "|Reason:connect error "
							+ buildUrl(url, initData, localHashMap);
					CommonUtils.reportLog(paramContext, CommonUtils.getReportKey(), connectError, PayInit.imsi, 14);
				}
			} catch (Exception fallbackException) {
				fallbackException.printStackTrace();
				StackTraceElement[] arrayOfStackTraceElement = fallbackException.getStackTrace();
				StringBuilder localStringBuilder = new StringBuilder();
				int j = arrayOfStackTraceElement.length;
				for (int k = 0; k < j; k++) {
					StackTraceElement localStackTraceElement = arrayOfStackTraceElement[k];
					localStringBuilder.append(localStackTraceElement.toString()).append("\n");
				}
				String fallbackError = "|LanreVan init error|Phone Model:" + PayInit.model + "|Reason:" + localStringBuilder.toString();
				CommonUtils.reportLog(paramContext, CommonUtils.getReportKey(), fallbackError, PayInit.imsi, 14);
				Logger.info("init---" + fallbackException.getMessage());
				return "404";
			}
		}
		try {
			JsonResponseParser.ResponseMap localResponseMap = JsonResponseParser.parse(response);
			try {
				// A non-empty "400" or "401" entry makes this attempt fail, even though the
				// response itself arrived.
				String errorMessage = localResponseMap.optString("400");
				if (!TextUtils.isEmpty(errorMessage)) {
					Logger.info("init---" + errorMessage);
					String error400 = "LanreVan init error|Phone Model:" + PayInit.model + "|Reason:400";
					CommonUtils.reportLog(paramContext, CommonUtils.getReportKey(), error400, PayInit.imsi, 14);
					return "404";
				}
				errorMessage = localResponseMap.optString("401");
				if (!TextUtils.isEmpty(errorMessage)) {
					Logger.info("init---" + errorMessage);

					String error401 = "LanreVan init error|Phone Model:" + PayInit.model + "|Reason:401";
					CommonUtils.reportLog(paramContext, CommonUtils.getReportKey(), error401, PayInit.imsi, 14);
					return "404";
				}
			} catch (Exception codeException) {
				codeException.printStackTrace();
			}
			PayInit.chargeList = ChargeParser.parseChargeList(localResponseMap, "chargeList");
			PayInit.tariffList = localResponseMap.getStringMap("tariffList", "id", "price");
			CommonUtils.applyResponse(localResponseMap);
			PayInit.tariffInfo = TariffInfo.parse(localResponseMap);
			PayInit.promoInfo = PromoInfo.parse(localResponseMap);
			PayInit.promoList = CommonUtils.parsePromoList(localResponseMap);
			PayInit.setExtraData(localResponseMap.getString("msisdn"));
			// A missing or non-numeric cfmFlag defaults to 1, which turns the flag on.
			PaymentHandler.isInitialized = CommonUtils.toIntOrDefault(localResponseMap.getString("cfmFlag"), 1) > 0;

			PaymentHandler.apiUrl = localResponseMap.optString("apiUrl");
			PaymentHandler.statUrl = localResponseMap.optString("statUrl");
			PaymentHandler.queryUrl = localResponseMap.optString("queryUrl");
			PaymentHandler.delimiter = localResponseMap.getString("delimiter");
			PayInit.countryCode = localResponseMap.getInt("CountryCode");
			PayDispatcher.enabled = CommonUtils.toIntOrDefault(localResponseMap.optString("dtac3GMode"), 0) > 0;
			PayInit.telco = localResponseMap.optString("telco");
			PayInit.countryInfo = CountryInfo.parse(localResponseMap);
			PaymentHandler.apiUrls = localResponseMap.getStringMap("apiUrls", "country", "url");
			PaymentHandler.userCentreUrl = localResponseMap.optString("userCentreUrl");
			int logFlag = 0;
			try {
				logFlag = localResponseMap.getInt("coca");
			} catch (Exception ignored) {
			}
			if (logFlag == 999) {
				Logger.enableDebug();
			} else {
				Logger.disableDebug();
			}
			// Takes the server operator only while none is set; init() resets it to 0 before each
			// request.
			if (PayInit.operatorId == 0) {
				PayInit.operatorId = CommonUtils.toIntOrDefault(localResponseMap.getString("operator"), 0);
			}
		} catch (Exception parseException) {
			parseException.printStackTrace();
			StackTraceElement[] arrayOfStackTraceElement2 = parseException.getStackTrace();
			StringBuilder localStringBuilder2 = new StringBuilder();
			int k = arrayOfStackTraceElement2.length;
			for (int m = 0; m < k; m++) {
				StackTraceElement localStackTraceElement2 = arrayOfStackTraceElement2[m];
				localStringBuilder2.append(localStackTraceElement2.toString()).append("\n");
			}
			String parseError = "|LanreVan init error|Phone Model:" + PayInit.model + "|Reason:" + localStringBuilder2.toString();
			CommonUtils.reportLog(paramContext, CommonUtils.getReportKey(), parseError, PayInit.imsi, 14);

			Logger.info("init---" + parseException.getMessage());
			return "404";
		}

		return "200";
	}

	/**
	 * The amount followed by two random letters, such as "1000xQ"; it starts the payment SMS.
	 */
	public static String appendRandomSuffix(int amount) {
		return appendRandomSuffix(String.valueOf(amount));
	}

	private static String appendRandomSuffix(String paramString) {
		Random localRandom = secureRandom;
		for (int i = 0; i < 2; i++)
			paramString = paramString + randomChar(localRandom);
		return paramString;
	}

	/**
	 * Returns null for a zero width or empty input; longer input is kept whole. For example,
	 * ("42", 5) gives "00042".
	 */
	private static String padLeft(String paramString, int paramInt) {
		if ((paramInt == 0) || (TextUtils.isEmpty(paramString)))
			return null;
		StringBuilder localStringBuilder = new StringBuilder();
		for (int i = 0; i < paramInt - paramString.length(); i++)
			localStringBuilder.append(0);
		localStringBuilder.append(paramString);
		return localStringBuilder.toString().trim();
	}

	private static String buildUrl(String baseUrl, String query, Map paramMap)
			throws PayException {
		StringBuilder localStringBuilder = new StringBuilder(baseUrl).append("?").append(query);
		if (paramMap != null) {
			try {
				localStringBuilder.append("&").append("encrypt=").append(paramMap.get("encrypt"));
			} catch (Exception localException) {
				Logger.error(
						"Http get ERROR! getUrl 1 " + Messages.formatMessage((byte) 29, new Object[] { localException.getMessage() }));
				throw new PayException(localException, ErrorCodes.NETWORK_ERROR, Messages.getMessage((byte) 29),
						new Object[] { localException.getMessage() });
			}
		}

		return localStringBuilder.toString();
	}

	public static synchronized int currentHour() {
		int i = 0;
		try {
			i = Integer.valueOf(hourFormat.format(new Date())).intValue();
		} catch (Exception localException) {
		}
		return i;
	}

	public static String buildOrderPrefix() {
		// With widths 3, 15 and 15, a full prefix is 35 characters; a null part would appear as
		// the text "null".
		return "50" + padLeft(String.valueOf(PayInit.operatorId), 3) + padLeft(PayInit.imsi, 15) + padLeft(PayInit.imei, 15);
	}

}
