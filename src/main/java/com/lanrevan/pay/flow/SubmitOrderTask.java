/*
 * Submits one order to the server and passes the reply to PaymentController.onResponse. It builds
 * the order fields into a map, encodes them as the JSON body, signs the body plus the auth key,
 * and posts body and map through HttpClient. Failures come back through the controller's callback
 * with code 14.
 */
package com.lanrevan.pay.flow;

import com.lanrevan.callback.ApiResponse;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.data.UrlBuilder;
import com.lanrevan.exception.PayException;
import com.lanrevan.core.http.HttpClient;
import com.lanrevan.payment.PayInit;
import com.lanrevan.verification.Crypto;
import com.lanrevan.verification.JsonEncoder;

import java.util.HashMap;
import java.util.Map;

class SubmitOrderTask implements Runnable {
	final PaymentController controller;
	
	private final PayTransaction order;

	SubmitOrderTask(PaymentController controller, PayTransaction order) {
		this.controller = controller;
		this.order = order;
	}

	@Override
	public void run() {
		try {
			Map param;
			param = new HashMap();
			param.put("transactionid", order.getTransactionId());
			param.put("productId", order.getProductId());
			param.put("promotionId", order.getPromotionId());
			param.put("propsName", order.getPropsName());
			param.put("msisdn", order.getMsisdn());
			param.put("provider", order.getProvider());
			param.put("price", order.getPrice());
			param.put("customerId", order.getCustomerId());
			param.put("version", 100038000);
			// The body is encoded before "encrypt" is added, so the signature covers the fields
			// above but is not in the body. A field added after this line would be left out of
			// both the body and the signature.
			String body = JsonEncoder.encode(param).toString();
			param.put("encrypt",
					Crypto.encrypt(body
							+ PayInit.getAuthKey()));
			ApiResponse response = HttpClient.post(order.getActivity(),
					UrlBuilder.getUrl(), body, param);
			int parseCode = controller.onResponse(response, order);
			// A return of -1 is reported here as INTERNAL_ERROR with a parse-error message; any
			// other value leaves reporting to onResponse.
			if(parseCode == -1){
				order.message = "parse response error!";
				controller.callback.onExecuted(
						14,
						ErrorCodes.INTERNAL_ERROR, 0, order);
			}
		} catch (PayException e) {
			e.printStackTrace();
			
			// A PayException from any step above is reported with its own code and message.
			order.message = e.getMessage();
			controller.callback.onExecuted(14,
					e.getCode(), 0, order);
		}

	}

}
