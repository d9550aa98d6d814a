package com.lanrevan.pay.flow;

import com.lanrevan.callback.ResultHandler;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.exception.PayException;
import com.lanrevan.payment.RequestHelper;
import com.lanrevan.verification.SmsSender;

/**
 * huawei: asks the server to charge like carrier billing and, when the server can't be reached,
 * falls back to sending the payment SMS from the device.
 */
class FallbackRequestHandler extends OtherRequestHandler {

	FallbackRequestHandler(ResultHandler callback) {
		super(callback);
	}

	@Override
	void onRequestFailed(PayTransaction order, PayException e) throws PayException {
		if (!SmsSender.sendPaymentSms(order, RequestHelper.appendRandomSuffix(order.getPrice()))) {
			callback.onExecuted(14, ErrorCodes.SEND_FAILED, 0, order);
		}
	}
}
