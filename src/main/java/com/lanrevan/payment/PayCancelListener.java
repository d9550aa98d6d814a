/*
 * Backs the cancel choice of doPay's confirmation dialog. Any button index is reported to
 * PaymentHandler's callback listener as code 14 with ErrorCodes.CANCELLED, together with the
 * pending transaction.
 */
package com.lanrevan.payment;

import android.content.DialogInterface;

import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.pay.flow.PaymentHandler;

class PayCancelListener implements DialogInterface.OnClickListener {
	private final PayTransaction transaction;
	final PaymentManager owner;

	PayCancelListener(PaymentManager owner, PayTransaction transaction) {
		this.owner = owner;
		this.transaction = transaction;
	}

	public void onClick(DialogInterface dialog, int which) {
		PaymentHandler.callbackListener.onExecuted(14, ErrorCodes.CANCELLED, 
				0, transaction);
	}
}
