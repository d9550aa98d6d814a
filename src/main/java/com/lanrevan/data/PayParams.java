package com.lanrevan.data;

import com.lanrevan.payment.RequestHelper;

/**
 * The tariff an order is charged under: operator, product, charge type, amount and promotion.
 */
public class PayParams {
	public final int operatorId;
	public final int productId;
	public final int chargeType;
	public final int amount;
	public final String promotionId;

	public PayParams(int operatorId, int productId, int chargeType, int amount, String promotionId) {
		this.operatorId = operatorId;
		this.productId = productId;
		this.chargeType = chargeType;
		this.amount = amount;
		this.promotionId = promotionId;
	}

	/**
	 * The reference the server knows the order by: the order prefix (operator, IMSI, IMEI) and
	 * the transaction id.
	 */
	public String createReferenceId(String transactionId) {
		return RequestHelper.buildOrderPrefix() + transactionId;
	}
}
