package com.lanrevan.pay.flow;

import android.app.Activity;
import android.widget.Toast;

import com.lanrevan.payment.PayInit;

/**
 * In debug mode, shows which server addresses the init reply set.
 */
class ShowMessageRunnable implements Runnable {
	private final Activity activity;
	private final String statUrl;
	private final String apiUrl;

	ShowMessageRunnable(Activity activity, String statUrl, String apiUrl) {
		this.activity = activity;
		this.statUrl = statUrl;
		this.apiUrl = apiUrl;
	}

	@Override
	public void run() {
		if (PayInit.debugMode) {
			Toast.makeText(activity, "LanreVan stat:" + statUrl + " api:" + apiUrl, Toast.LENGTH_SHORT).show();
		}
	}
}
