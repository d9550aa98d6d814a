/*
 * Builds and shows the offline payment instructions dialog for one order. The channel, payment
 * code, fee and price go into a layout found by resource name, and the fixed labels come from
 * Messages. One button opens the web guide through OpenOfflineGuideListener; the other closes the
 * dialog through DismissDialogListener. Since it creates a dialog, it must run on the UI thread.
 */
package com.lanrevan.pay.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrevan.data.Messages;
import com.lanrevan.verification.CommonUtils;

class OfflinePaymentTipsTask implements Runnable {
	final PaymentController controller;
	private final Activity activity;
	private final String channel;
	private final String paymentCode;

	private final int fee;
	private final int price;

	OfflinePaymentTipsTask(PaymentController controller, Activity activity,
			String channel, String paymentCode, int fee, int price) {
		this.controller = controller;
		this.activity = activity;
		this.channel = channel;
		this.paymentCode = paymentCode;
		this.fee = fee;
		this.price = price;
	}

	@Override
	public void run() {

		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		LayoutInflater factory = LayoutInflater.from(this.activity);
		// Views are found by name through CommonUtils.getResourceId, so renaming a layout or id
		// resource must be matched in these strings.
		View tipsDialogView = (View) factory.inflate(CommonUtils.getResourceId(
				this.activity, "layout", "bluep_tips_offline"), null);
		TextView tvOfflineChannel = (TextView) tipsDialogView
				.findViewById(CommonUtils.getResourceId(this.activity, "id",
						"tv_offline_channel"));
		TextView tvOfflinePaymentCode = (TextView) tipsDialogView
				.findViewById(CommonUtils.getResourceId(this.activity, "id",
						"tv_offline_paymentcode"));
		TextView tvOfflineFee = (TextView) tipsDialogView
				.findViewById(CommonUtils.getResourceId(this.activity, "id",
						"tv_offline_fee"));
		TextView tvOfflinePrice = (TextView) tipsDialogView
				.findViewById(CommonUtils.getResourceId(this.activity, "id",
						"tv_offline_price"));
		TextView textView1 = (TextView) tipsDialogView
				.findViewById(CommonUtils.getResourceId(this.activity, "id",
						"textView1"));
		TextView textView2 = (TextView) tipsDialogView
				.findViewById(CommonUtils.getResourceId(this.activity, "id",
						"textView2"));
		TextView textView3 = (TextView) tipsDialogView
				.findViewById(CommonUtils.getResourceId(this.activity, "id",
						"textView3"));
		TextView textView4 = (TextView) tipsDialogView
				.findViewById(CommonUtils.getResourceId(this.activity, "id",
						"textView4"));
		TextView tvTips = (TextView) tipsDialogView
				.findViewById(CommonUtils.getResourceId(this.activity, "id",
						"tv_tips"));

		Button btn_offline_goto_tips = (Button) tipsDialogView
				.findViewById(CommonUtils.getResourceId(this.activity, "id",
						"btn_offline_goto_tips"));
		Button btn_offline_concel = (Button) tipsDialogView
				.findViewById(CommonUtils.getResourceId(this.activity, "id",
						"btn_offline_concel"));

		textView1.setText(Messages.getMessage((byte) 67));
		textView2.setText(Messages.getMessage((byte) 69));
		textView3.setText(Messages.getMessage((byte) 68));
		textView4.setText(Messages.getMessage((byte) 66));
		// channel must be non-null. "otc" is shown with a fixed label; any other channel is shown
		// as given.
		tvOfflineChannel.setText(channel.equals("otc") ? "bayar di mini market"
				: channel);
		// For "atm" the tips line is hidden, and for "otc" it shows fixed text. Any other channel
		// leaves the tips view as the layout defines it.
		if (channel.equals("atm")) {
			tvTips.setVisibility(View.GONE);
		} else if (channel.equals("otc")) {
			tvTips.setVisibility(View.VISIBLE);
			String t = "Silahkan pergi ke Alfamart, Alfamidi, Lawson, DAN+DAN untuk melakukan pembayaran";
			tvTips.setText(t);
		}
		tvOfflinePaymentCode.setText(paymentCode);
		// Fee and price are shown as plain integers with no formatting; e.g. 5000 becomes "5000".
		tvOfflineFee.setText(fee + "");
		tvOfflinePrice.setText(price + "");

		dialog.setContentView(tipsDialogView);

		// The guide button receives channel, code and price so it can build the page address when
		// clicked.
		btn_offline_goto_tips.setOnClickListener(new OpenOfflineGuideListener(
				this, channel, paymentCode, price, activity));
		btn_offline_concel.setOnClickListener(new DismissDialogListener(this,
				dialog));
	}

}
