/*
 * Clickable text span that opens the blue wallet for its order through
 * PaymentHandler.openBlueWallet. It draws its text blue and underlined on top of the default link
 * style.
 */
package com.lanrevan.pay.flow;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lanrevan.data.PayOrder;

class TermsClickSpan extends ClickableSpan {
	private final PayOrder request;

	TermsClickSpan(PayOrder request) {
		this.request = request;
	}

	@Override
	public void onClick(View widget) {
		PaymentHandler.openBlueWallet(this.request);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);

		ds.setColor(Color.BLUE);
		ds.setUnderlineText(true);
	}
}
