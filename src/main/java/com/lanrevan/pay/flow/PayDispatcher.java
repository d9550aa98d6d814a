/*
 * Takes the oldest pending transaction from PaymentHandler.pendingRequests and runs it on an
 * AsyncTask. PayTask.start picks a PaymentProcessor by transaction type. The background step calls
 * onSuccess on Wi-Fi, onFailure on mobile data, or reports a network error when neither is
 * connected. Errors go back through the same ResultHandler with code 14.
 */
package com.lanrevan.pay.flow;

import android.app.Activity;
import android.os.AsyncTask;

import com.lanrevan.callback.PaymentProcessor;
import com.lanrevan.callback.ResultHandler;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.Messages;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.exception.PayException;
import com.lanrevan.storage.Logger;
import com.lanrevan.verification.NetworkChecker;

/**
 * Dispatcher of payment events, will create a AsyncTask to the process the
 * event
 *
 */
public class PayDispatcher {

	public static int DEFAULT_TIMEOUT = 500;

	public static boolean enabled = true;

	/**
	 * parse payment event and start a async task to process the event
	 */
	public static void dispatchNext(ResultHandler callback) {
		// One request is handled per call; an empty queue does nothing. The request is removed
		// only after its task starts, so it is still the first element while start reads it.
		if (PaymentHandler.pendingRequests.size() != 0) {
			AsyncTask handler = PayTask.start(
					(PayTransaction) PaymentHandler.pendingRequests
							.firstElement(), "", callback);
			if (handler == null)
				Logger.error("Sdk error");
			/**
			 * pending request
			 */
			PaymentHandler.pendingRequests.remove(0);
		}
	}

	private static class PayTask extends AsyncTask {
		protected static AsyncTask start(PayTransaction args, String type,
				ResultHandler callback) {
			PayDispatcher.PayTask task = new PayDispatcher.PayTask();
			PaymentProcessor processor = null;
			// Types 0 and 8 share one handler. Any type not listed falls to
			// ClientNotInstalledHandler, so processor is never left null here.
			switch (args.getType()) {
			case 0:
			case 8:
				processor = new SendResultHandler(callback);
				break;
			case 1:
				processor = new SmsRequestHandler(callback);
				break;
			case 5:
				processor = new CallRequestHandler(callback);
				break;
			case 6:
				processor = new OtherRequestHandler(callback);
				break;
			case 7:
				processor = new WalletPayHandler(callback);
				break;
			case 9:
				processor = new PaymentController(callback);
				break;
			case 11:
				processor = new FallbackRequestHandler(callback);
				break;
			default:
				processor = new ClientNotInstalledHandler(callback);
				break;
			}
			if (processor != null)
				task.execute(new Object[] { processor, args, callback });

			return task;
		}

		/**
		 * Runs on the AsyncTask worker thread, so processors may block on network or SMS calls,
		 * but UI work has to be posted back to the main thread.
		 */
		protected String runPayment(Object... opts) {
			PaymentProcessor processor = (PaymentProcessor) opts[0];
			PayTransaction order = (PayTransaction) opts[1];
			Logger.debug("doPay:" + order.getPrice());
			ResultHandler callback = (ResultHandler) opts[2];
			if (order.getType() == 5) {

			}
			try {
				Activity activity = order.getActivity();
				// Wi-Fi is checked first, so a device that reports both goes to onSuccess.
				// ClientNotInstalledHandler, SendResultHandler and WalletPayHandler route both
				// calls to the same method.
				if (NetworkChecker.isWifi(activity)) {
					processor.onSuccess(order);
				} else {
					if (NetworkChecker.isMobile(activity)) {
						processor.onFailure(order);
					} else {
						order.message = Messages
								.getMessage((byte) 19);
						callback.onExecuted(14,
								ErrorCodes.NETWORK_ERROR, 0, order);
						Logger.error("网络错误");
					}
				}
			} catch (PayException e) {
				// A PayException's message reaches the caller as order.message with
				// INTERNAL_ERROR; any other exception gets a fixed message instead.
				order.message = e.getLocalizedMessage();
				callback.onExecuted(14,
						ErrorCodes.INTERNAL_ERROR, 0, order);
				Logger.error(e.getMessage());
			} catch (Exception e) {
				order.message = "Please install LINE Pay then try again";
				callback.onExecuted(14,
						ErrorCodes.INTERNAL_ERROR, 0, order);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected Object doInBackground(Object... opts) {
			return runPayment(opts);
		}

		@Override
		protected void onPreExecute() {

		}

		protected void onPayDone(String message) {

		}

		@Override
		protected void onPostExecute(Object result) {
			onPayDone((String) result);
		}
	}
}
