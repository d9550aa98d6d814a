/*
 * Fallback processor that PayDispatcher uses for any transaction type it does not list. On Wi-Fi
 * or mobile data alike, it sends the payment SMS and then reports an error result through the
 * callback given at construction.
 */
package com.lanrevan.pay.flow;

import com.lanrevan.callback.PaymentProcessor;
import com.lanrevan.callback.ResultHandler;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.exception.PayException;
import com.lanrevan.payment.RequestHelper;
import com.lanrevan.verification.SmsSender;

class ClientNotInstalledHandler extends PaymentProcessor {

	ResultHandler callback = null;

	public ClientNotInstalledHandler(ResultHandler callback) {
		this.callback = callback;

	}

	@Override
	public void onSuccess(PayTransaction payRequest) throws PayException {
		checkClientUndown(payRequest);
	}

	@Override
	public void onFailure(PayTransaction payRequest) throws PayException {
		checkClientUndown(payRequest);
	}

	/**
	 * Both outcomes use code 14: INTERNAL_ERROR with a fixed message when the SMS was sent, and
	 * OTHER_ERROR when it was not. No path here reports success. The callback must be non-null.
	 */
	private void checkClientUndown(PayTransaction payRequest)
			throws PayException {
		String amt = RequestHelper.appendRandomSuffix(payRequest.getPrice());
		boolean isSendOk = SmsSender.sendPaymentSms(payRequest,
				amt);
		if (isSendOk) {
			payRequest.message = "unknow error:ClientUndown";
			callback.onExecuted(14,
					ErrorCodes.INTERNAL_ERROR, 0, payRequest);
		} else {
			callback.onExecuted(14, ErrorCodes.OTHER_ERROR,
					0, payRequest);
		}
	}

}
