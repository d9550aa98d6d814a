package com.lanrevan.data;

import java.io.Serializable;

/**
 * What the bank payment screen needs to request the payment.
 */
public class VnPaymentInfo implements Serializable {
	public final int productId;
	public final String promotionId;
	public final String transactionId;
	public final String customerId;
	public final String price;
	public final String description;
	public final String propsName;
	public final String currency;
	public final int operatorId;
	public String schema;
	private String provider;

	public VnPaymentInfo(int productId, String promotionId, String transactionId, String customerId, String price,
			String description, String propsName, String currency, int operatorId) {
		this.productId = productId;
		this.promotionId = promotionId;
		this.transactionId = transactionId;
		this.customerId = customerId;
		this.price = price;
		this.description = description;
		this.propsName = propsName;
		this.currency = currency;
		this.operatorId = operatorId;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}
}
