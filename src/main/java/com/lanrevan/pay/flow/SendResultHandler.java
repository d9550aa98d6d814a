/*
 * Processor for transaction types 0 and 8. On either network type, it sends the payment SMS for
 * the order's price with a random suffix from RequestHelper.
 */
package com.lanrevan.pay.flow;

import com.lanrevan.callback.PaymentProcessor;
import com.lanrevan.callback.ResultHandler;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.exception.PayException;
import com.lanrevan.payment.RequestHelper;
import com.lanrevan.storage.Logger;
import com.lanrevan.verification.SmsSender;

class SendResultHandler extends PaymentProcessor {

	private ResultHandler callback = null;

	public SendResultHandler(ResultHandler callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void onSuccess(PayTransaction payRequest) throws PayException {
		checkSendResult(payRequest);
	}

	@Override
	public void onFailure(PayTransaction payRequest) throws PayException {
		checkSendResult(payRequest);
	}

	/**
	 * Only a failed send is reported, as SEND_FAILED with code 14. A successful send produces no
	 * callback here, and with a null callback the failure is not reported either.
	 */
	private void checkSendResult(PayTransaction payRequest) throws PayException {
		String amt = RequestHelper.appendRandomSuffix(payRequest.getPrice());
		boolean isSendOk = SmsSender.sendPaymentSms(payRequest, amt);
		Logger.debug("isSendOk:" + isSendOk);
		if (!isSendOk && callback != null) {
			callback.onExecuted(14, ErrorCodes.SEND_FAILED, 0,
					payRequest);
		}
	}
}
