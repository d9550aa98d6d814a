/*
 * Opens the offline payment guide page with a VIEW intent. The address is PaymentHandler.statUrl
 * plus a channel-specific page, with code and price as query values. E.g. channel "atm", code
 * "123" and price 5000 give statUrl + "sdk_ui/offline/index_atm.html?paymentcode=123&price=5000".
 */
package com.lanrevan.pay.flow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenOfflineGuideListener implements View.OnClickListener {
	final OfflinePaymentTipsTask tips;
	private final String channel;
	private final String paymentCode;
	private final int price;
	private final Activity activity;

	OpenOfflineGuideListener(OfflinePaymentTipsTask tips, String channel,
			String paymentCode, int price, Activity activity) {
		this.tips = tips;
		this.channel = channel;
		this.paymentCode = paymentCode;
		this.price = price;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent("android.intent.action.VIEW");
		Uri data = Uri
				.parse(PaymentHandler.statUrl + "sdk_ui/offline/index_"
						+ channel + ".html?paymentcode=" + paymentCode
						+ "&price=" + price);
		it.setData(data);
		activity.startActivity(it);
	}
}
