package com.lanrevan.pay.flow;

import com.lanrevan.payment.PayAction;
import com.lanrevan.payment.PayResult;

/**
 * Hands the result to the app's PayAction; run on the UI thread.
 */
public class ShowResultRunnable implements Runnable {
	private final PayResult result;

	public ShowResultRunnable(PayResult result) {
		this.result = result;
	}

	@Override
	public void run() {
		PayAction action = PaymentHandler.getWallet();
		if (action != null) {
			action.execute(result);
		}
	}
}
