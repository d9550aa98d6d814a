/*
 * Opens a plain item list of the ref-file entries when the channel button of PayListDialog is
 * tapped. ChannelItemListener then writes the chosen entry back onto that same button.
 */
package com.lanrevan.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.ralvavio.ulala.R;

class ChannelPickerListener implements View.OnClickListener {
	final PayListDialog owner;
	private final Button button;
	private final String[] items;
	private final AlertDialog dialog;
	private final Activity activity;

	ChannelPickerListener(PayListDialog owner, AlertDialog dialog, Activity activity, String[] listString, Button payListItem) {
		this.owner = owner;
		this.dialog = dialog;
		this.activity = activity;
		this.items = listString;
		this.button = payListItem;
	}

	/**
	 * A new picker dialog is built on every tap from the same items array, so the list always
	 * matches what PayListDialog loaded.
	 */
	public void onClick(View v) {
		dialog.getWindow().clearFlags(8);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.abc_ic_star_half_black_36dp);
		builder.setItems(items, new ChannelItemListener(this, button, items));
		builder.show();
	}
}
