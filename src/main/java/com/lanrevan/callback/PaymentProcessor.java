package com.lanrevan.callback;

import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.exception.PayException;
import com.lanrevan.pay.flow.JsonResponseParser;
import com.lanrevan.pay.flow.PaymentHandler;

/**
 * One payment route. The dispatcher calls onSuccess when the device is on wifi and onFailure when
 * it is on mobile data.
 */
public abstract class PaymentProcessor {
	public abstract void onSuccess(PayTransaction order) throws PayException;

	public abstract void onFailure(PayTransaction order) throws PayException;

	/**
	 * Reports the server's reply as the result: an HTTP status other than 200 is a network error,
	 * otherwise the "status" of the JSON reply is the result code and its "message" the message.
	 * Returns that status, or -1 when the reply can't be read.
	 */
	public int onResponse(ApiResponse response, PayTransaction order) {
		if (response.getCode() != ErrorCodes.SUCCESS) {
			PaymentHandler.callbackListener.onExecuted(14, ErrorCodes.NETWORK_ERROR, 0, order);
			return 0;
		}
		int status;
		try {
			JsonResponseParser.ResponseMap map = JsonResponseParser.parse(response.getBody());
			status = map.getInt("status");
			order.message = map.optString("message");
		} catch (Exception e) {
			order.message = "parse response error!";
			PaymentHandler.callbackListener.onExecuted(14, ErrorCodes.INTERNAL_ERROR, 0, order);
			return -1;
		}
		PaymentHandler.callbackListener.onExecuted(14, status, 0, order);
		return status;
	}
}
