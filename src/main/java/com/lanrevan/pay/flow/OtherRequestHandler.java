package com.lanrevan.pay.flow;

import com.lanrevan.callback.PaymentProcessor;
import com.lanrevan.callback.ResultHandler;
import com.lanrevan.core.http.HttpClient;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.data.UrlBuilder;
import com.lanrevan.exception.PayException;
import com.lanrevan.payment.PayInit;
import com.lanrevan.verification.Crypto;
import com.lanrevan.verification.JsonEncoder;

import java.util.HashMap;
import java.util.Map;

/**
 * Carrier billing (dcb, telenor): asks the server to charge the order to the phone bill and
 * reports the server's status.
 */
class OtherRequestHandler extends PaymentProcessor {
	ResultHandler callback = null;

	OtherRequestHandler(ResultHandler callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(PayTransaction order) throws PayException {
		requestCharge(order);
	}

	@Override
	public void onFailure(PayTransaction order) throws PayException {
		requestCharge(order);
	}

	private void requestCharge(PayTransaction order) throws PayException {
		Map params = new HashMap();
		params.put("transactionid", order.getTransactionId());
		params.put("productId", order.getProductId());
		params.put("promotionId", order.getPromotionId());
		params.put("propsName", order.getPropsName());
		params.put("msisdn", order.getMsisdn());
		params.put("provider", order.getProvider());
		params.put("price", order.getPrice());
		params.put("customerId", order.getCustomerId());
		params.put("version", 100038000);
		String body = JsonEncoder.encode(params);
		params.put("encrypt", Crypto.encrypt(body + PayInit.getAuthKey()));
		try {
			onResponse(HttpClient.post(order.getActivity(), UrlBuilder.getUrl(order.getProvider()), body, params), order);
		} catch (PayException e) {
			onRequestFailed(order, e);
		}
	}

	/**
	 * The server could not be reached: the order fails with the error's code.
	 */
	void onRequestFailed(PayTransaction order, PayException e) throws PayException {
		order.message = e.getMessage();
		callback.onExecuted(14, e.getCode(), 0, order);
	}
}
