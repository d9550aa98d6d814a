/*
 * Builds and shows the channel-list dialog on the UI thread, as posted by
 * PaymentManager.showPayList. It loads the entries of the named ref file and pre-selects the first
 * one. It then wires three listeners that share the dialog and the channel button:
 * ChannelPickerListener changes the selection, PayButtonListener pays for it, and
 * CancelButtonListener records a cancel.
 */
package com.lanrevan.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.lanrevan.verification.CommonUtils;
import com.lanrevan.data.Messages;

import java.util.Map;

class PayListDialog implements Runnable {
	private final Activity activity;
	private final String refFileName;
	private final int payType;
	private final String customId;
	private final String transactionId;
	private final String propsName;
	private final int smsId;
	private final String scheme;
	private final boolean cancelable;
	private final PayAction callback;
	final PaymentManager owner;
	
	PayListDialog(PaymentManager owner, Activity activity,
			String refFileName, int payType, String customId,
			String transactionId, String propsName, int smsId, String scheme,
			boolean cancelable, PayAction callback) {
		this.owner = owner;
		this.activity = activity;
		this.refFileName = refFileName;
		this.payType = payType;
		this.customId = customId;
		this.transactionId = transactionId;
		this.propsName = propsName;
		this.smsId = smsId;
		this.scheme = scheme;
		this.cancelable = cancelable;
		this.callback = callback;
	}

	public void run() {
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		// The layout is installed after show(), since AlertDialog sets up its own content when
		// first shown and would replace a view set earlier.
		dialog.show();

		// Layout and view ids are resolved by name at run time, so these resources must exist
		// under exactly these names in the host app.
		dialog.getWindow().setContentView(
				CommonUtils.getResourceId(activity, "layout", "bluep_smslist"));

		Button payListItem = (Button) dialog.getWindow().findViewById(
				CommonUtils.getResourceId(activity, "id", "Bluep_payList"));
		TextView payTip = (TextView) dialog.getWindow().findViewById(
				CommonUtils.getResourceId(activity, "id", "Bluep_payTip"));
		Button btnPayByYes = (Button) dialog.getWindow().findViewById(
				CommonUtils.getResourceId(activity, "id", "Bluep_paybyYes"));
		Button btnPayByNo = (Button) dialog.getWindow().findViewById(
				CommonUtils.getResourceId(activity, "id", "Bluep_paybyNo"));
		btnPayByYes.setText(Messages.getMessage((byte) 0));
		btnPayByNo.setText(Messages.getMessage((byte) 1));

		payTip.setText(Messages.getMessage((byte) 35));

		String[] listString = CommonUtils.loadRefFile(activity, refFileName);
		final Map priceMap = CommonUtils.getPriceMap();
		
		// With a missing or empty ref file the dialog closes after a toast; no listener is
		// attached, no failure is recorded and the callback isn't called.
		if (listString == null || listString.length == 0) {
			CommonUtils.showToast(activity, "ref file configuration error.");
			dialog.dismiss();
			return;
		}
		// The first entry is shown at once, so the pay button works even if the user never opens
		// the picker.
		payListItem.setText(listString[0]);
		dialog.setCanceledOnTouchOutside(true);

		payListItem.setOnClickListener(new ChannelPickerListener(this, dialog, activity, listString, payListItem));
		
		// The pay listener reads the button text only when clicked, so it sees whatever
		// ChannelItemListener last set.
		btnPayByYes.setOnClickListener(new PayButtonListener(this, payType, payListItem, priceMap, refFileName, 
				activity, customId, transactionId, propsName, smsId, scheme, cancelable, callback, dialog));
		
		btnPayByNo.setOnClickListener(new CancelButtonListener(this, dialog, activity, customId, refFileName));
	}
}
