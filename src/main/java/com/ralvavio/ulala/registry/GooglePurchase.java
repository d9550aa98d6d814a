package com.ralvavio.ulala.registry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play purchase: the purchase JSON exactly as the store sent it and its signature, both
 * posted unchanged to the server for verification.
 */
public class GooglePurchase
{
	private final String purchaseData;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final String token;

	public GooglePurchase(String purchaseData, String signature) throws JSONException {
		JSONObject o = new JSONObject(purchaseData);
		this.purchaseData = purchaseData;
		this.signature = signature;
		this.orderId = o.optString("orderId");
		this.sku = o.optString("productId");
		this.token = o.optString("purchaseToken");
	}

	public String getPurchaseData() {
		return purchaseData;
	}

	public String getSignature() {
		return signature;
	}

	public String getOrderId() {
		return orderId;
	}

	String getSku() {
		return sku;
	}

	String getToken() {
		return token;
	}
}
