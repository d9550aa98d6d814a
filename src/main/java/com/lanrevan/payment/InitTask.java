package com.lanrevan.payment;

import android.app.Activity;

import com.lanrevan.callback.PayCallback;
import com.lanrevan.storage.Logger;
import com.lanrevan.verification.CommonUtils;
import com.lanrevan.pay.flow.PaymentHandler;

/**
 * Runs the init request off the UI thread, retrying up to four endpoints, then posts the result to
 * the callback on the UI thread.
 */
class InitTask implements Runnable {
	private final Activity activity;
	private final PayCallback callback;

	InitTask(Activity paramActivity, PayCallback paramPayCallback) {
		this.activity = paramActivity;
		this.callback = paramPayCallback;
	}

	public void run() {
		try {
			Logger.info("step1:  check the phone local in which country! ");
			String resultMessage = null;
			String resultCode = "";
			int i = 0;
			// The attempt index selects the URL; attempt 3 also falls back to the cached response
			// when the network fails.
			for (i = 0; i < 4; i++) {
				resultCode = RequestHelper.requestInit(activity, PayInit.imsi, PayInit.imei, PayInit.language,
						PayInit.refConfig.getPromotionId(), PayInit.authKey, i);
				if (resultCode.equals("200")) {
					PaymentHandler.showMessage(activity, PaymentHandler.statUrl, PaymentHandler.apiUrl);
					PayInit.initialized = true;
					resultMessage = "initPay succuess";
					break;
				} else {
					resultMessage = "initPay failed";
				}

			}
			// when every attempt failed the reported state falls back to 0
			if (i >= 4) {
				i = 0;
			}

			Logger.info("step2:  check the network and use which state === " + i);
			if (PayInit.initialized) {
				Logger.info("step2:  check ok !");
			} else {
				Logger.info("step2:  check failed !");
			}
			// Without an activity there is no UI thread to post to, so no callback is made.
			if (this.activity == null) {
				return;
			}
			InitResultNotifier notifier = new InitResultNotifier(this, this.callback, resultCode, resultMessage);
			this.activity.runOnUiThread(notifier);

			try {
				CommonUtils.finishInit(activity);
			} catch (Exception e) {
			}
		} catch (Exception localException) {
			localException.printStackTrace();
			StackTraceElement[] arrayOfStackTraceElement = localException.getStackTrace();
			StringBuilder localStringBuilder = new StringBuilder();
			int j = arrayOfStackTraceElement.length;
			for (int k = 0; k < j; k++) {
				StackTraceElement localStackTraceElement = arrayOfStackTraceElement[k];
				localStringBuilder.append(localStackTraceElement.toString()).append("\n");
			}

			String initError = "LanreVan init error|Phone Model:" + PayInit.model + "|Reason:" + localStringBuilder.toString();

			CommonUtils.reportLog(activity, CommonUtils.getReportKey(), initError, PayInit.imsi, 14);
			Logger.error("final !!!! :  ERROR!! " + localException.getMessage());

			if (callback != null) {
				callback.onResult("404", "final !!!! :  ERROR!! " + localException.getMessage());
			}
			return;
		}
	}

}
