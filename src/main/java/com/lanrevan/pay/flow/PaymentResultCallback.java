/*
 * Maps the result of a payment step for one order onto PaymentController. Code 1 stores the
 * returned message and calls onPaySuccess, and -1 calls onPayCancel. Any other code reports
 * PAY_FAILED through the controller's callback.
 */
package com.lanrevan.pay.flow;

import com.lanrevan.callback.ResultCallback;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayTransaction;

class PaymentResultCallback implements ResultCallback {
	final PaymentController controller;
	private final PayTransaction order;

	PaymentResultCallback(PaymentController controller,
			PayTransaction order) {
		this.controller = controller;
		this.order = order;
	}

	@Override
	public void onResult(int resultCode, String resultMessage) {
		if (resultCode == 1) {
			order.setResultData(resultMessage);
			controller.onPaySuccess(order);
		} else if (resultCode == -1) {
			controller.onPayCancel(order);
		} else {
			controller.callback.onExecuted(
					14, ErrorCodes.PAY_FAILED,
					0, order);
		}
	}
}
