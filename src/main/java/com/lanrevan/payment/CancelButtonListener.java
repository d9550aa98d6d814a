/*
 * Handles the tap on the list dialog's decline button. It cancels the dialog, then records the
 * payment as cancelled. The record carries a price of "0" and uses the customer id and ref file
 * name that PayListDialog supplied.
 */
package com.lanrevan.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.lanrevan.verification.CommonUtils;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.Messages;

class CancelButtonListener implements View.OnClickListener {
	final PayListDialog owner;

	private final AlertDialog dialog;
	private final Activity activity;
	private final String customId;
	private final String refFileName;

	CancelButtonListener(PayListDialog owner, AlertDialog dialog, Activity activity, String customId, String refFileName) {
		this.owner = owner;
		this.dialog = dialog;
		this.activity = activity;
		this.customId = customId;
		this.refFileName = refFileName;
	}

	public void onClick(View v) {
		dialog.cancel();
		CommonUtils.recordFailure(activity, customId, "0",
				ErrorCodes.CANCELLED, refFileName,
				Messages.getMessage((byte) 24));
	}
}
