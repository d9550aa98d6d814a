package com.lanrevan.data;

import com.lanrevan.payment.PayInit;

/**
 * An order on its way through a payment flow. The flow type picks the processor; the SMS details
 * come from the server's charge list entry for the order's amount.
 */
public class PayTransaction extends PayOrder {
	private int flowType = 0;

	public PayTransaction(PayOrder order) {
		super(order);
		if (order instanceof PayTransaction) {
			this.flowType = ((PayTransaction) order).flowType;
		}
	}

	public int getType() {
		return flowType;
	}

	public void setFlowType(int flowType) {
		this.flowType = flowType;
	}

	private ChargeParser getCharge() {
		if (PayInit.chargeList == null) {
			return null;
		}
		return (ChargeParser) PayInit.chargeList.get(getPrice() + "");
	}

	/** The short code the payment SMS goes to. */
	public String getDestination() {
		ChargeParser charge = getCharge();
		return charge == null ? "" : charge.getDestination();
	}

	/** The keyword the payment SMS starts with. */
	public String getSmsPrefix() {
		ChargeParser charge = getCharge();
		return charge == null ? "" : charge.getPrefix();
	}

	/** How many SMS the charge takes; 0 when the amount has no SMS charge. */
	public int getSmsCount() {
		ChargeParser charge = getCharge();
		return charge == null ? 0 : charge.getCount();
	}

	/** The order reference the payment SMS carries, so the server can match it. */
	public String getContent() {
		return getCustomerId();
	}
}
