/*
 * Handles the pay button of PayListDialog. It looks up the text currently on the channel button in
 * the shared price map and turns the mapped value into an integer amount. It then submits the
 * order through PaymentManager.doPay, or records a failure when the amount isn't positive. The
 * dialog closes after either outcome. An unknown button text leaves the dialog open and does
 * nothing more.
 */
package com.lanrevan.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.lanrevan.exception.PayException;
import com.lanrevan.verification.CommonUtils;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayOrder;

import java.util.Map;

class PayButtonListener implements View.OnClickListener {
	final PayListDialog owner;
	private final int payType;
	private final Button button;
	private final Map priceMap;
	private final String channelName;
	private final Activity activity;
	private final String customId;
	private final String transactionId;
	private final String propsName;
	private final int smsId;
	private final String scheme;
	private final boolean cancelable;
	private final PayAction callback;
	private final AlertDialog dialog;
	
	PayButtonListener(PayListDialog owner,int payType, Button payListItem, Map map,
			String refFileName, Activity activity, String customId,
			String transactionId, String propsName, int smsId, String scheme,
			boolean cancelable, PayAction callback, AlertDialog dialog) {
		this.owner = owner;
		this.payType = payType;
		button = payListItem;
		priceMap = map;
		channelName = refFileName;
		this.activity = activity;
		this.customId = customId;
		this.transactionId = transactionId;
		this.propsName = propsName;
		this.smsId = smsId;
		this.scheme = scheme;
		this.cancelable = cancelable;
		this.callback = callback;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		// Pay type is written to the manager before any check, so it stays changed even when the
		// click goes no further; doPay copies it into the order.
		owner.owner.setPayType((byte) payType);
		CharSequence priceText = button.getText();
		if (priceText == null) {
			return;
		}
		// Only button text that is a key in the map proceeds, e.g. a ref-file entry that has a
		// price entry.
		if (priceMap.containsKey(priceText)) {
			int price = 0;
			try {
				price = Integer.parseInt((String) priceMap.get(priceText));
			} catch (Exception e) {
				if (((String) "0").startsWith("t")) {
					price = PayOrder
							.computeAmount("TRF", "0");
				}
			}
			// For the channels isSmsChannel lists, the parsed integer is passed again through
			// computeAmount with an empty currency, and that result replaces it.
			if (owner.owner.isSmsChannel(channelName)) {
				price = PayOrder.computeAmount("",
						String.valueOf(price));
			}

			// Zero or negative amounts, including a map value that didn't parse and so left price
			// at 0, are recorded with the raw map value as the price.
			if (price > 0) {
				try {
					// Positional arguments: "000000" fills doPay's transactionId, the stored
					// customId its customId, and the stored transactionId its currency slot,
					// matching how showPayList's callers fill those slots.
					owner.owner.doPay(activity, "000000", customId,
							transactionId, propsName, "", "", price, smsId,
							channelName, scheme, PayInit.getExtraData(),
							cancelable, callback);
				} catch (PayException pe) {
					CommonUtils.recordFailure(activity, customId, new StringBuilder(String.valueOf(price)).toString(), 
							ErrorCodes.SYSTEM_ERROR, channelName, pe.getMessage());
				}
			} else {
				CommonUtils.recordFailure(activity, customId, String.valueOf(priceMap.get(priceText)),
						ErrorCodes.SYSTEM_ERROR, channelName,
						"price error:" + (String) priceMap.get(priceText));
			}

			// Reached after success or after a recorded PayException; any other exception thrown
			// above skips the dismiss.
			dialog.dismiss();
		}
	}
}
