package com.lanrevan.pay.flow;

import android.app.AlertDialog;
import android.view.View;

import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayOrder;
import com.lanrevan.data.PayTransaction;

/**
 * Closes the card dialog and reports the payment as cancelled.
 */
class CardCancelListener implements View.OnClickListener {
	private final PayOrder order;
	private final AlertDialog dialog;

	CardCancelListener(PayOrder order, AlertDialog dialog) {
		this.order = order;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		PaymentHandler.callbackListener.onExecuted(14, ErrorCodes.CANCELLED, 0, new PayTransaction(order));
	}
}
