package com.lanrevan.pay.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevan.data.Messages;
import com.lanrevan.data.PayOrder;

/**
 * Takes the card code and serial the payer typed, closes the card dialog and starts the card
 * payment. unipin cards are typed in two code and four serial segments; other cards in the code
 * field and, where it is shown, the serial field.
 */
class CardConfirmListener implements View.OnClickListener {
	private final PayOrder order;
	private final EditText serialFirst;
	private final EditText serialSecond;
	private final EditText serialThird;
	private final EditText serialFourth;
	private final EditText cardInput;
	private final EditText serialInput;
	private final EditText unipinFirst;
	private final EditText unipinLast;
	private final TextView notice;
	private final ImageView carrierImage;
	private final Activity activity;
	private final AlertDialog dialog;

	CardConfirmListener(PayOrder order, EditText serialFirst, EditText serialSecond, EditText serialThird,
			EditText serialFourth, EditText cardInput, EditText serialInput, EditText unipinFirst, EditText unipinLast,
			TextView notice, ImageView carrierImage, Activity activity, AlertDialog dialog) {
		this.order = order;
		this.serialFirst = serialFirst;
		this.serialSecond = serialSecond;
		this.serialThird = serialThird;
		this.serialFourth = serialFourth;
		this.cardInput = cardInput;
		this.serialInput = serialInput;
		this.unipinFirst = unipinFirst;
		this.unipinLast = unipinLast;
		this.notice = notice;
		this.carrierImage = carrierImage;
		this.activity = activity;
		this.dialog = dialog;
	}

	/**
	 * An empty card code keeps the dialog open and asks for it in the notice line.
	 */
	@Override
	public void onClick(View v) {
		String cardNo;
		String serialNo;
		if ("unipin".equals(order.getProvider())) {
			cardNo = text(unipinFirst) + text(unipinLast);
			serialNo = text(serialFirst) + text(serialSecond) + text(serialThird) + text(serialFourth);
		} else {
			cardNo = text(cardInput);
			serialNo = serialInput.getVisibility() == View.VISIBLE ? text(serialInput) : "";
		}
		if (cardNo.length() == 0) {
			notice.setVisibility(View.VISIBLE);
			notice.setText(Messages.getMessage((byte) 33));
			return;
		}
		order.setCardNo(cardNo);
		order.setSerialNo(serialNo);
		dialog.dismiss();
		PaymentHandler.handleSendCheck(3, 0, order);
	}

	private static String text(EditText input) {
		return input.getText().toString().trim();
	}
}
