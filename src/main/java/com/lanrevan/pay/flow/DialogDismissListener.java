/*
 * Unregisters a PaymentHandler.HomeKeyReceiver when its dialog is dismissed, so the receiver lives
 * only as long as that dialog.
 */
package com.lanrevan.pay.flow;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	private final PaymentHandler.HomeKeyReceiver listener;

	DialogDismissListener(PaymentHandler.HomeKeyReceiver listener) {
		this.listener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.listener.unregister();
	}
}
