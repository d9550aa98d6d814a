/*
 * Opens the given URL with a VIEW intent from the order's activity. Any failure, such as no app
 * able to handle the URL, is caught and only logged, so no result callback comes from this path.
 */
package com.lanrevan.pay.flow;

import android.content.Intent;
import android.net.Uri;

import com.lanrevan.data.PayOrder;
import com.lanrevan.storage.Logger;

class OpenWalletRunnable implements Runnable {
	private final String url;
	private final PayOrder request;

	OpenWalletRunnable(String url, PayOrder request) {
		this.url = url;
		this.request = request;
	}

	@Override
	public void run() {
		try {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(this.url));
			request.getActivity().startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("call wallet error");
		}
	}

}
