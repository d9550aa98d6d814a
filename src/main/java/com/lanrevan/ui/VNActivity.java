package com.lanrevan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.UrlBuilder;
import com.lanrevan.data.VnPaymentInfo;
import com.lanrevan.payment.PayAction;
import com.lanrevan.payment.PayInit;
import com.lanrevan.payment.PayResult;
import com.lanrevan.pay.flow.PaymentHandler;
import com.lanrevan.storage.Logger;
import com.lanrevan.verification.Crypto;
import com.lanrevan.verification.JsonEncoder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The bank payment page. It posts the signed order in the "entry" extra to the server and shows
 * the page the server answers with; when the payer closes it, the app is told the page was
 * opened (LAUNCHED), since the bank tells the server, not the SDK, how it went.
 */
public class VNActivity extends Activity {
	private VnPaymentInfo entry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		entry = (VnPaymentInfo) getIntent().getSerializableExtra("entry");
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		try {
			Map params = new HashMap();
			params.put("transactionid", entry.transactionId);
			params.put("customerId", entry.customerId);
			params.put("productid", entry.productId);
			params.put("promotionid", entry.promotionId);
			params.put("operator", entry.operatorId);
			params.put("price", entry.price);
			params.put("currency", entry.currency);
			params.put("propsName", entry.propsName);
			params.put("schema", entry.schema);
			params.put("version", 100038000);
			String body = JsonEncoder.encode(params);
			String form = "data=" + URLEncoder.encode(body, "UTF-8") + "&encrypt="
					+ URLEncoder.encode(Crypto.encrypt(body + PayInit.getAuthKey()), "UTF-8");
			webView.postUrl(UrlBuilder.getUrl(entry.getProvider()), form.getBytes("UTF-8"));
		} catch (Exception e) {
			Logger.error("bank page error:" + e.getMessage());
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PayAction action = PaymentHandler.getWallet();
		if (isFinishing() && action != null) {
			PayResult result = new PayResult(ErrorCodes.LAUNCHED, entry.transactionId, entry.propsName, entry.price,
					entry.getProvider());
			result.setMessage(ErrorCodes.getMessage(ErrorCodes.LAUNCHED));
			action.execute(result);
		}
	}
}
