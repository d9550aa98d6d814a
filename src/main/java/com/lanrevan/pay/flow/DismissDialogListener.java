/*
 * Click listener that dismisses the given dialog; OfflinePaymentTipsTask attaches it to the cancel
 * button of its tips dialog.
 */
package com.lanrevan.pay.flow;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
	final OfflinePaymentTipsTask tips;
	private final AlertDialog dialog;

	DismissDialogListener(OfflinePaymentTipsTask tips, AlertDialog dialog) {
		this.tips = tips;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}

}
