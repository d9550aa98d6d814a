/*
 * Wraps PaymentHandler.showCardDialog for one order in a Runnable, so the call can be passed to
 * anything that runs Runnables.
 */
package com.lanrevan.pay.flow;

import com.lanrevan.data.PayOrder;

class ExecuteActionRunnable implements Runnable {
	private final PayOrder request;

	ExecuteActionRunnable(PayOrder request) {
		this.request = request;
	}

	@Override
	public void run() {
		PaymentHandler.showCardDialog(this.request);
	}
}
