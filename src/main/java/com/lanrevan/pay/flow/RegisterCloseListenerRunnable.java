package com.lanrevan.pay.flow;

import android.app.Activity;
import android.app.AlertDialog;

import com.lanrevan.data.Messages;

/**
 * Tells the payer to finish the bank payment in a dialog that also closes on the home key.
 */
class RegisterCloseListenerRunnable implements Runnable {
	private final Activity activity;

	RegisterCloseListenerRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(Messages.getMessage((byte) 61))
				.setPositiveButton(Messages.getMessage((byte) 0), null).create();
		PaymentHandler.HomeKeyReceiver receiver = new PaymentHandler.HomeKeyReceiver(activity, dialog);
		receiver.register();
		dialog.setOnDismissListener(new DialogDismissListener(receiver));
		dialog.show();
	}
}
