package com.lanrevan.pay.flow;

import com.lanrevan.callback.ApiResponse;
import com.lanrevan.callback.PaymentProcessor;
import com.lanrevan.callback.ResultCallback;
import com.lanrevan.callback.ResultHandler;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.exception.PayException;

/**
 * Offline payment (atm, otc): places the order with the server, then shows the payer the code to
 * pay with and reports the order with that code as its description.
 */
public class PaymentController extends PaymentProcessor {
	ResultHandler callback = null;

	public PaymentController(ResultHandler callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(PayTransaction order) throws PayException {
		onConfirmSuccess(order);
	}

	@Override
	public void onFailure(PayTransaction order) throws PayException {
		onConfirmSuccess(order);
	}

	void onConfirmSuccess(PayTransaction order) {
		new Thread(new SubmitOrderTask(this, order)).start();
	}

	void onPaySuccess(PayTransaction order) {
		callback.onExecuted(14, ErrorCodes.SUCCESS, 0, order);
	}

	void onPayCancel(PayTransaction order) {
		callback.onExecuted(14, ErrorCodes.CANCELLED, 0, order);
	}

	/**
	 * A reply with status 200 carries "paymentCode", "fee" and "price"; the tips dialog shows them.
	 * Status 603 is a cancel and any other status a failure with the reply's "message". Returns -1
	 * when the reply can't be read.
	 */
	@Override
	public int onResponse(ApiResponse response, PayTransaction order) {
		if (response.getCode() != ErrorCodes.SUCCESS) {
			callback.onExecuted(14, ErrorCodes.NETWORK_ERROR, 0, order);
			return 0;
		}
		ResultCallback result = new PaymentResultCallback(this, order);
		try {
			JsonResponseParser.ResponseMap map = JsonResponseParser.parse(response.getBody());
			int status = map.getInt("status");
			if (status == ErrorCodes.SUCCESS) {
				String paymentCode = map.getString("paymentCode");
				order.getActivity().runOnUiThread(new OfflinePaymentTipsTask(this, order.getActivity(),
						order.getProvider(), paymentCode, map.getInt("fee"), map.getInt("price")));
				result.onResult(1, paymentCode);
			} else if (status == ErrorCodes.CANCELLED) {
				result.onResult(-1, null);
			} else {
				order.message = map.optString("message");
				result.onResult(0, null);
			}
			return status;
		} catch (Exception e) {
			return -1;
		}
	}
}
