package com.lanrevan.payment;

import com.lanrevan.callback.PayCallback;

/**
 * Delivers the init code and message on the UI thread; a null callback is skipped.
 */
class InitResultNotifier implements Runnable {
	private final String code;
	private final String message;
	private final PayCallback callback;
	final InitTask initTask;

	InitResultNotifier(InitTask paramInitTask, PayCallback paramPayCallback, String resultCode, String resultMessage) {
		this.initTask = paramInitTask;
		this.callback = paramPayCallback;
		this.code = resultCode;
		this.message = resultMessage;
	}

	public void run() {
		if (this.callback != null) {
			this.callback.onResult(this.code, this.message);
		}
	}

}
