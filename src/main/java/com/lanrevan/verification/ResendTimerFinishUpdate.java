package com.lanrevan.verification;

/**
 * Lets the send button be pressed again once the resend countdown is over.
 */
class ResendTimerFinishUpdate implements Runnable {
	private final ResendTimer timer;

	ResendTimerFinishUpdate(ResendTimer timer) {
		this.timer = timer;
	}

	public void run() {
		timer.sendButton.setText("Send");
		timer.sendButton.setClickable(true);
	}
}
