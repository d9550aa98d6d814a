package com.lanrevan.data;

import com.lanrevan.pay.flow.JsonResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * One SMS charge of the init reply: the short code, the keyword and the number of SMS for one
 * price.
 */
public class ChargeParser {
	private final String destination;
	private final String prefix;
	private final int count;

	private ChargeParser(String destination, String prefix, int count) {
		this.destination = destination;
		this.prefix = prefix;
		this.count = count;
	}

	/**
	 * Reads the array under key, such as [{"price":"1000","dest":"4541","prefix":"LV","count":1}],
	 * into a map from price to charge. A missing key gives an empty map.
	 */
	public static HashMap parseChargeList(JsonResponseParser.ResponseMap map, String key) throws JSONException {
		HashMap charges = new HashMap();
		JSONArray list;
		try {
			list = (JSONArray) map.getObject(key);
		} catch (Exception e) {
			return charges;
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			charges.put(item.getString("price"),
					new ChargeParser(item.optString("dest"), item.optString("prefix"), item.optInt("count", 1)));
		}
		return charges;
	}

	public String getDestination() {
		return destination;
	}

	public String getPrefix() {
		return prefix;
	}

	public int getCount() {
		return count;
	}
}
