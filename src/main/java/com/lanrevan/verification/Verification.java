package com.lanrevan.verification;

import android.app.Activity;

import com.lanrevan.callback.ApiResponse;
import com.lanrevan.core.http.HttpClient;
import com.lanrevan.data.Defaults;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.exception.PayException;
import com.lanrevan.pay.flow.JsonResponseParser;
import com.lanrevan.payment.PayInit;

import java.util.HashMap;
import java.util.Map;

/**
 * Verifies the payer's phone number: the server sends a code by SMS, and the code typed back
 * proves the number. Both calls block, so they run off the UI thread.
 */
public class Verification {
	/** Counts down until a new code may be asked for. */
	public static ResendTimer resendTimer = null;

	/**
	 * Told 1 through onProgress when the code was sent and 0 when the server refused; onResult
	 * gets 1 and the phone number when the code was right, 0 otherwise.
	 */
	public interface VerifyListener {
		void onProgress(int status);

		void onResult(int state, String message);
	}

	/**
	 * Throws when the server can't be reached.
	 */
	public static void sendVerificationCode(Activity activity, String phone, VerifyListener listener)
			throws PayException {
		Map params = new HashMap();
		params.put("msisdn", phone);
		listener.onProgress(request(activity, "sendcode", params) == ErrorCodes.SUCCESS ? 1 : 0);
	}

	/**
	 * Throws when the server can't be reached.
	 */
	public static void verifyCode(Activity activity, String phone, String code, VerifyListener listener)
			throws PayException {
		Map params = new HashMap();
		params.put("msisdn", phone);
		params.put("code", code);
		listener.onResult(request(activity, "verifycode", params) == ErrorCodes.SUCCESS ? 1 : 0, phone);
	}

	/**
	 * Posts the signed fields and returns the "status" of the reply.
	 */
	private static int request(Activity activity, String path, Map params) throws PayException {
		params.put("productid", Integer.valueOf(PayInit.getProductId()));
		String body = JsonEncoder.encode(params);
		params.put("encrypt", Crypto.encrypt(body + PayInit.getAuthKey()));
		ApiResponse response = HttpClient.post(activity, Defaults.getApiUrl() + path, body, params);
		if (response.getCode() != ErrorCodes.SUCCESS) {
			throw new PayException(ErrorCodes.NETWORK_ERROR, "http error:" + response.getCode());
		}
		return JsonResponseParser.parse(response.getBody()).getInt("status");
	}
}
