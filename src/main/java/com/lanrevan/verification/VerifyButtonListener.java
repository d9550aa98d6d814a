package com.lanrevan.verification;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lanrevan.callback.ResultHandler;
import com.lanrevan.data.PayTransaction;

/**
 * The verify button of the phone verification dialog: checks the typed phone number and code off
 * the UI thread.
 */
class VerifyButtonListener implements View.OnClickListener {
	private final Activity activity;
	private final EditText phoneInput;
	private final EditText codeInput;
	private final PayTransaction paymentInfo;
	private final ResultHandler resultHandler;
	private final AlertDialog dialog;
	private final Verification.VerifyListener listener;

	VerifyButtonListener(Activity activity, EditText phoneInput, EditText codeInput, PayTransaction paymentInfo,
			ResultHandler resultHandler, AlertDialog dialog, Verification.VerifyListener listener) {
		this.activity = activity;
		this.phoneInput = phoneInput;
		this.codeInput = codeInput;
		this.paymentInfo = paymentInfo;
		this.resultHandler = resultHandler;
		this.dialog = dialog;
		this.listener = listener;
	}

	public void onClick(View view) {
		new Thread(new VerifyCodeTask(this, activity, phoneInput, codeInput, paymentInfo, resultHandler, dialog,
				listener)).start();
	}
}
