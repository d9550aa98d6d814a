/*
 * Receives the result of a confirmation step for one order. Code 1 stores the returned message on
 * the order and calls PaymentController.onConfirmSuccess; any other code reports PAY_FAILED
 * through the controller's callback.
 */
package com.lanrevan.pay.flow;

import com.lanrevan.callback.ResultCallback;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayTransaction;

class ConfirmSuccessCallback implements ResultCallback {
	final PaymentController controller;
	private final PayTransaction order;

	ConfirmSuccessCallback(PaymentController controller,
			PayTransaction order) {
		this.controller = controller;
		this.order = order;
	}

	@Override
	public void onResult(int resultCode, String resultMessage) {
		if (resultCode == 1) {
			order.setResultData(resultMessage);
			controller.onConfirmSuccess(order);
		} else {
			controller.callback.onExecuted(
					14, ErrorCodes.PAY_FAILED,
					0, order);
		}

	}

}
