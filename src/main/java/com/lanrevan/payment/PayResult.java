package com.lanrevan.payment;

/**
 * The outcome of a payment as handed to the app's PayAction: the result code (see ErrorCodes),
 * the item, the price, a message, a description of what is left to do, and the channel.
 */
public class PayResult {
	private final int code;
	private final String transactionId;
	private final String propsName;
	private String price;
	private final String provider;
	private String description = null;
	private String detail = null;
	private String message = null;

	public PayResult(int code, String transactionId, String propsName, String price, String provider) {
		this.code = code;
		this.transactionId = transactionId;
		this.propsName = propsName;
		this.price = price;
		this.provider = provider;
	}

	public int getCode() {
		return code;
	}

	public String getPropsName() {
		return propsName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * What the payer still has to do, such as the code to pay with at a shop; null when nothing.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getProvider() {
		return provider;
	}
}
