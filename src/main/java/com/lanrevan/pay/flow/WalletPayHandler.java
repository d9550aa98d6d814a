/*
 * Processor for wallet payments, type 7 in PayDispatcher. A "vnbank" provider goes to VNActivity
 * with no network call. Any other provider gets a signed HTTP request with the order fields, the
 * price divided by 100 and a currency resolved from the country code. onResponse parses the reply
 * and, for a successful "line" provider, launches the payment URL on the UI thread.
 */
package com.lanrevan.pay.flow;

import android.content.Intent;
import android.text.TextUtils;

import com.lanrevan.callback.ApiResponse;
import com.lanrevan.callback.PaymentProcessor;
import com.lanrevan.callback.ResultHandler;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.Messages;
import com.lanrevan.data.PayTransaction;
import com.lanrevan.data.UrlBuilder;
import com.lanrevan.data.VnPaymentInfo;
import com.lanrevan.exception.PayException;
import com.lanrevan.core.http.HttpClient;
import com.lanrevan.payment.PayInit;
import com.lanrevan.storage.Logger;
import com.lanrevan.ui.VNActivity;
import com.lanrevan.verification.CommonUtils;
import com.lanrevan.verification.Crypto;
import com.lanrevan.verification.JsonEncoder;

import java.util.HashMap;
import java.util.Map;

public class WalletPayHandler extends PaymentProcessor {

	/**
	 * Set by the constructor; onResponse, handleLinePay and LinePayLaunchTask report results
	 * through it.
	 */
	ResultHandler callback = null;

	public WalletPayHandler(ResultHandler callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(PayTransaction payRequest) throws PayException {
		requestPayment(payRequest);
	}

	@Override
	public void onFailure(PayTransaction payRequest) throws PayException {
		requestPayment(payRequest);
	}

	private void requestPayment(PayTransaction payRequest) {
		// This branch returns before any request, so no ResultHandler report comes from this class
		// on that path.
		if ("vnbank".equals(payRequest.getProvider())) {
			openVnBankActivity(payRequest);
			return;
		}
		Map params = new HashMap();
		TextUtils.isEmpty(PayInit.getExtraData());
		params.put("msisdn", payRequest.getMsisdn());
		params.put("productid", payRequest.getProductId() + "");

		if ("line".equals(payRequest.getProvider())) {
			// The price is divided by 100: for "line" with integer division (12345 becomes 123),
			// otherwise as a float (123.45). A price that is not a whole number throws
			// NumberFormatException, which is not a PayException and propagates to the caller.
			int tmpPrice = Integer.parseInt(payRequest.getPrice() + "") / 100;
			params.put("price", tmpPrice);
		} else {
			float tmpPrice = Float.parseFloat(payRequest.getPrice() + "") / 100;
			params.put("price", tmpPrice);
		}
		String currencyName = payRequest.getCurrency();
		// currency must be non-null. Only "TRF" is rewritten, by PayInit.countryCode: 66 and 86
		// map to THB, 62 to IDR and 84 to VND. Any other code or currency is sent as given.
		if (currencyName.equals("TRF") && PayInit.countryCode == 66) {
			currencyName = "THB";
		} else if (currencyName.equals("TRF") && PayInit.countryCode == 62) {
			currencyName = "IDR";
		} else if (currencyName.equals("TRF") && PayInit.countryCode == 84) {
			currencyName = "VND";
		} else if (currencyName.equals("TRF") && PayInit.countryCode == 86) {
			currencyName = "THB";
		}
		params.put("promotionid", PayInit.getPromotionId());
		params.put("transactionid", payRequest.getTransactionId());
		params.put("currency", currencyName);
		params.put("propsName", payRequest.getPropsName());
		params.put("schema", payRequest.getSchema());
		params.put("version", 100038000);
		// Writes the schema into static state on PayInit, where later requests will see it.
		PayInit.countryName = payRequest.getSchema();
		try {
			// The body is fixed before "encrypt" is added, so the signature covers the other
			// fields and is sent alongside the body rather than inside it.
			String body = JsonEncoder.encode(params);
			params.put("encrypt",
					Crypto.encrypt(body + PayInit.getAuthKey()));
			String url = UrlBuilder.getUrl(payRequest.getProvider());
			ApiResponse result = HttpClient.post(payRequest.getActivity(), url,
					body, params);
			onResponse(result, payRequest);
		} catch (PayException e) {
			e.printStackTrace();
			payRequest.message = "http error";
			// This error goes to PaymentHandler.callbackListener, not to the callback passed to
			// the constructor.
			PaymentHandler.callbackListener.onExecuted(
					14, ErrorCodes.INTERNAL_ERROR,
					0, payRequest);
		}
	}

	private void openVnBankActivity(PayTransaction payRequest) {
		VnPaymentInfo entry = new VnPaymentInfo(PayInit.getProductId(),
				PayInit.getPromotionId(), payRequest.getTransactionId(),
				payRequest.getCustomerId(), String.valueOf(payRequest
						.getPrice()), payRequest.getDescription(),
				payRequest.getPropsName(), payRequest.getCurrency(),
				PayInit.getOperatorId());
		entry.schema = payRequest.getSchema();
		entry.setProvider(payRequest.getProvider());

		Intent it = new Intent();
		it.setClass(payRequest.getActivity(), VNActivity.class);
		it.putExtra("entry", entry);

		payRequest.getActivity().startActivity(it);
	}

	@Override
	public int onResponse(ApiResponse response, PayTransaction payRequest) {
		int responseCode = response.getCode();
		Logger.debug("request code:" + responseCode);
		if (responseCode == ErrorCodes.SUCCESS) {

			try {
				JsonResponseParser.ResponseMap map = JsonResponseParser.parse(response.getBody());
				int status = map.getInt("status");
				Logger.debug("status:" + status);
				if (status == ErrorCodes.SUCCESS) {
					CommonUtils.dismissProgress();
					if ("line".equals(payRequest.getProvider())) {
						handleLinePay(payRequest, map);
					}

				} else {
					callback.onExecuted(14, status, 0,
							payRequest);
				}
			} catch (PayException e) {
				payRequest.message = "wallet error:response result parse error";
				callback.onExecuted(14,
						ErrorCodes.INTERNAL_ERROR, 0, payRequest);
			}
		} else {
			callback.onExecuted(14,
					ErrorCodes.NETWORK_ERROR, 0, payRequest);
		}
		return 0;
	}

	private void handleLinePay(final PayTransaction payRequest, JsonResponseParser.ResponseMap map)
			throws PayException {
		map.optString("info.paymentUrl.web");
		// The dotted name is looked up literally as a top-level key, since JsonResponseParser does
		// not flatten nested objects; if it is absent, app is null.
		String app = map.optString("info.paymentUrl.app");
		// When the named app package is installed, the launch is posted with runOnUiThread,
		// because under PayDispatcher this runs on the worker thread. Otherwise a toast shows the
		// Messages text and INTERNAL_ERROR is reported.
		if (CommonUtils.isAppInstalled(payRequest.getActivity(),
				"jp.naver.line.android", 230)) {
			Runnable operation = new LinePayLaunchTask(this, app, payRequest);
			payRequest.getActivity().runOnUiThread(operation);
		} else {
			Logger.debug("please install linepay");
			payRequest.message = Messages
					.getMessage((byte) 50);
			CommonUtils.showToast(payRequest.getActivity(),
					payRequest.message);
			callback.onExecuted(14,
					ErrorCodes.INTERNAL_ERROR, 0, payRequest);
		}
	}

}
