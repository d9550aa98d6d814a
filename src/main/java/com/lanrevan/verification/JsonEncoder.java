package com.lanrevan.verification;

import com.lanrevan.exception.PayException;
import com.lanrevan.payment.PayInit;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

/**
 * Writes request fields as JSON and signs lists of values.
 */
public class JsonEncoder {
	public static String encode(Map params) {
		return new JSONObject(params).toString();
	}

	/**
	 * Signs the values in the order given: the signature of their JSON array followed by the
	 * merchant key.
	 */
	public static String sign(String... values) throws PayException {
		return Crypto.encrypt(new JSONArray(Arrays.asList(values)).toString() + PayInit.getAuthKey());
	}
}
