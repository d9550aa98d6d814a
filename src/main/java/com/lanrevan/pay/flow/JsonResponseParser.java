/*
 * Turns a JSON response body into a flat key/value map with typed getters, and turns
 * server-reported errors and parse failures into PayException. parse runs checkError first, so an
 * error object in the body is thrown before any keys are copied into a ResponseMap. Nested objects
 * and arrays stay as org.json values; getStringMap unpacks arrays later.
 */
package com.lanrevan.pay.flow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.lanrevan.data.ErrorCodes;
import com.lanrevan.exception.PayException;

public class JsonResponseParser {
	public static JsonResponseParser.ResponseMap parse(String response)
			throws PayException {
		Map map = new HashMap();
		// Must run before the copy, so that a body carrying an error object surfaces as an
		// exception with the server's code rather than as an ordinary map.
		checkError(response);
		try {
			// A body whose top-level value is not a JSON object, such as an array, fails this cast
			// and reaches the generic catch, so it also becomes INTERNAL_ERROR.
			JSONObject result = (JSONObject) (new JSONTokener(response))
					.nextValue();
			// Only top-level keys are copied; a nested field is not flattened and stays inside its
			// parent's JSONObject.
			Iterator<String> keys = result.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, result.get(key));
			}
		} catch (JSONException e) {
			// The thrown PayException carries the stack trace text, one frame per line, as its
			// message rather than any JSON text.
			StackTraceElement[] s = e.getStackTrace();
			StringBuilder sb = new StringBuilder();
			for (StackTraceElement ss : s) {
				sb.append(ss.toString());
				sb.append("\n");
			}
			throw new PayException(ErrorCodes.INTERNAL_ERROR, sb.toString());
		} catch (Exception e) {
			StackTraceElement[] s = e.getStackTrace();
			StringBuilder sb = new StringBuilder();
			for (StackTraceElement ss : s) {
				sb.append(ss.toString());
				sb.append("\n");
			}
			throw new PayException(ErrorCodes.INTERNAL_ERROR, sb.toString());
		}
		return new JsonResponseParser.ResponseMap(map);
	}

	private static void checkError(String result) throws PayException {
		// The substring test is a pre-filter: a null body, or one lacking any of the three words,
		// is passed on without being parsed here.
		if (result != null && result.contains("error")
				&& result.contains("code") && result.contains("message")) {
			try {
				JSONObject e = (JSONObject) (new JSONTokener(result))
						.nextValue();
				// An error object without an int code or string message makes getInt or getString
				// throw JSONException, which is rethrown as INTERNAL_ERROR.
				if (e.has("error")) {
					JSONObject error = e.getJSONObject("error");
					if (error != null) {
						int code = error.getInt("code");
						String message = error.getString("message");
						// The PayException catch below intercepts this and rethrows it, keeping
						// the server's code but replacing the message with stack trace text.
						throw new PayException(code, message);
					}
				}
			} catch (JSONException jsonException) {
				StackTraceElement[] s = jsonException.getStackTrace();
				StringBuilder sb = new StringBuilder();
				StackTraceElement[] elements = s;
				int length = s.length;

				for (int i = 0; i < length; ++i) {
					StackTraceElement ss = elements[i];
					sb.append(ss.toString());
					sb.append("\n");
				}

				throw new PayException(ErrorCodes.INTERNAL_ERROR,
						" e: " + sb.toString());
			} catch (PayException payException) {
				StackTraceElement[] s = payException.getStackTrace();
				StringBuilder sb = new StringBuilder();
				StackTraceElement[] elements = s;
				int length = s.length;

				for (int i = 0; i < length; ++i) {
					StackTraceElement ss = elements[i];
					sb.append(ss.toString());
					sb.append("\n");
				}

				throw new PayException(payException.getCode(), sb.toString());
			} catch (Exception exception) {
				StackTraceElement[] s = exception.getStackTrace();
				StringBuilder sb = new StringBuilder();
				StackTraceElement[] elements = s;
				int length = s.length;

				for (int i = 0; i < length; ++i) {
					StackTraceElement ss = elements[i];
					sb.append(ss.toString());
					sb.append("\n");
				}

				throw new PayException(ErrorCodes.INTERNAL_ERROR, sb.toString());
			}
		}

	}

	/**
	 * Wraps the parsed top-level values. Getters throw INTERNAL_ERROR for a missing key and rely
	 * on casts for the type.
	 */
	public static class ResponseMap {
		private final Map values;

		private ResponseMap(Map map) {
			this.values = map;
		}

		public String getString(String key) throws PayException {
			Object result = this.values.get(key);
			if (result == null) {
				throw new PayException(ErrorCodes.INTERNAL_ERROR, "key: "
						+ key + " not exsits");
			} else {
				return (String) result;
			}
		}

		/**
		 * Reads the JSON array under keyTxt and maps each element's keyStr field to its valueStr
		 * field. A missing key gives an empty map; otherwise the map starts with "0" -> "0". E.g.
		 * [{"id":"a","name":"b"}] read with "id" and "name" yields {"0":"0","a":"b"}; a repeated
		 * key keeps its last value.
		 */
		public HashMap getStringMap(String keyTxt, String keyStr, String valueStr)
				throws PayException {
			Object result = this.values.get(keyTxt);
			HashMap map  = null;
			if (result == null) {
				map = new HashMap();
			} else {
				map = new HashMap();
				map.put("0", "0");
				try {
					JSONArray res = (JSONArray) result;
					for (int i = 0; i < res.length(); i++) {
						String msg = res.get(i).toString();
						JSONObject json = (JSONObject) new JSONTokener(msg)
								.nextValue();
						map.put(json.getString(keyStr), json.getString(valueStr));
					}
				} catch (Exception e) {						
					System.out.println("key: " + keyTxt + " keyStr:" + keyStr + " valueStr:" + valueStr);
				}
			}

			return map;

		}

		public String optString(String key) throws PayException {
			Object result = this.values.get(key);
			// Unlike getString, a missing key returns null instead of throwing.
			return result == null ? null : (String) result;
		}

		public int getInt(String key) throws PayException {
			Object result = this.values.get(key);
			if (result == null) {
				throw new PayException(ErrorCodes.INTERNAL_ERROR, "key: "
						+ key + " not exsits");
			} else {
				// The value must have been parsed as an Integer; a number read as Long or Double,
				// or a quoted number, raises ClassCastException here.
				return ((Integer) result).intValue();
			}
		}

		public Object getObject(String key) throws PayException {
			Object result = this.values.get(key);
			if (result == null) {
				throw new PayException(ErrorCodes.INTERNAL_ERROR, "key: "
						+ key + " not exsits");
			} else {
				return result;
			}
		}

		@Override
		public String toString() {
			return "MapResult [map=" + this.values + "]";
		}
	}
}
