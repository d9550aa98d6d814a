package com.lanrevan.data;

import android.app.Activity;

/**
 * One order as the app placed it. The amount is in hundredths of the currency unit.
 */
public class PayOrder {
	/** The text reported with a failure. */
	public String message = null;
	/** The text a step returned, handed to the app as the result's description. */
	public String desc = null;
	private final Activity activity;
	private String transactionId;
	private final int productId;
	private final String promotionId;
	private final String customerId;
	private final String msisdn;
	private final String propsName;
	private final PayParams params;
	private boolean showDialog;
	private int amount;
	private int smsId = 0;
	private String provider = "";
	private byte payType = 6;
	private String currency = "";
	private String scheme = "";
	private String cardNo = null;
	private String serialNo = null;

	/**
	 * showDialog decides whether progress dialogs are shown while the order runs.
	 */
	public PayOrder(Activity activity, String transactionId, int productId, String promotionId, String customerId,
			String msisdn, String propsName, PayParams params, boolean showDialog, int operatorId) {
		this.activity = activity;
		this.transactionId = transactionId;
		this.productId = productId;
		this.promotionId = promotionId;
		this.customerId = customerId;
		this.msisdn = msisdn;
		this.propsName = propsName;
		this.params = params;
		this.showDialog = showDialog;
		this.amount = params.amount;
	}

	protected PayOrder(PayOrder order) {
		this.message = order.message;
		this.desc = order.desc;
		this.activity = order.activity;
		this.transactionId = order.transactionId;
		this.productId = order.productId;
		this.promotionId = order.promotionId;
		this.customerId = order.customerId;
		this.msisdn = order.msisdn;
		this.propsName = order.propsName;
		this.params = order.params;
		this.showDialog = order.showDialog;
		this.amount = order.amount;
		this.smsId = order.smsId;
		this.provider = order.provider;
		this.payType = order.payType;
		this.currency = order.currency;
		this.scheme = order.scheme;
		this.cardNo = order.cardNo;
		this.serialNo = order.serialNo;
	}

	/**
	 * Turns a price in currency units, such as "10" or "10.50", into hundredths: 1000 and 1050.
	 * A price that is not a number gives 0.
	 */
	public static int computeAmount(String currency, String price) {
		try {
			return Math.round(Float.parseFloat(price.trim()) * 100);
		} catch (Exception e) {
			return 0;
		}
	}

	public Activity getActivity() {
		return activity;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public int getProductId() {
		return productId;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getPropsName() {
		return propsName;
	}

	public PayParams getReferenceProvider() {
		return params;
	}

	public int getChargeType() {
		return params.chargeType;
	}

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowingDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public int getPrice() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getSmsId() {
		return smsId;
	}

	public void setSmsId(int smsId) {
		this.smsId = smsId;
	}

	public String getProvider() {
		return provider;
	}

	public void setChannel(String provider) {
		this.provider = provider;
	}

	public byte getPayType() {
		return payType;
	}

	public void setPayType(byte payType) {
		this.payType = payType;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getSchema() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getDescription() {
		return desc;
	}

	public void setResultData(String data) {
		this.desc = data;
	}
}
