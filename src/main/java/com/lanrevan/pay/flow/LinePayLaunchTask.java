/*
 * WalletPayHandler.handleLinePay posts this Runnable to the UI thread. It opens the payment URL
 * with a VIEW intent from the order's activity, using request code 1. It then reports LAUNCHED at
 * once, without waiting for the launched activity's result.
 */
package com.lanrevan.pay.flow;

import android.content.Intent;
import android.net.Uri;

import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayTransaction;

class LinePayLaunchTask implements Runnable {
	final WalletPayHandler handler;
	private final String url;
	private final PayTransaction order;

	LinePayLaunchTask(WalletPayHandler handler, String url,
			PayTransaction order) {
		this.handler = handler;
		this.url = url;
		this.order = order;
	}

	@Override
	public void run() {
		Intent it = new Intent("android.intent.action.VIEW");
		Uri data = Uri.parse(this.url);
		it.setData(data);
		order.getActivity().startActivityForResult(it, 1);
		handler.callback.onExecuted(14, ErrorCodes.LAUNCHED,
				0, order);
	}

}
