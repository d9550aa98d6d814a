package com.lanrevan.core.http;

import android.content.Context;

import com.lanrevan.callback.ApiResponse;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.exception.PayException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Posts form-encoded requests to the payment server and returns its status code and body.
 */
public class HttpClient {
	/**
	 * Posts the signed request: the form field "data" holds the JSON body the signature covers and
	 * "encrypt" the signature taken from params.
	 */
	public static ApiResponse post(Context context, String url, String body, Map params) throws PayException {
		Map form = new HashMap();
		form.put("data", body);
		form.put("encrypt", params.get("encrypt"));
		return post(url, form);
	}

	/**
	 * Posts every entry of params as a form field. A reply with any status code is returned; only
	 * a failed connection throws.
	 */
	public static ApiResponse post(String url, Map params) throws PayException {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			Iterator iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), "UTF-8"));
			}
			byte[] bytes = form.toString().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.close();
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					reply.write(buffer, 0, count);
				}
				in.close();
			}
			return new ApiResponse(code, reply.toString("UTF-8"));
		} catch (Exception e) {
			throw new PayException(ErrorCodes.NETWORK_ERROR, "http error:" + e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
