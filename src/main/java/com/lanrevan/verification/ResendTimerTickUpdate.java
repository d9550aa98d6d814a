package com.lanrevan.verification;

/**
 * Shows the seconds left before a new code may be asked for on the send button.
 */
class ResendTimerTickUpdate implements Runnable {
	private final ResendTimer timer;
	private final long millisUntilFinished;

	ResendTimerTickUpdate(ResendTimer timer, long millisUntilFinished) {
		this.timer = timer;
		this.millisUntilFinished = millisUntilFinished;
	}

	public void run() {
		timer.sendButton.setText(millisUntilFinished / 1000 + "s");
	}
}
