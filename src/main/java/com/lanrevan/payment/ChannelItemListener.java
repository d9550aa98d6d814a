/*
 * Copies the entry picked in the channel chooser onto the channel button. PayButtonListener later
 * reads that text as its price-map key; a failure to set the text is logged, not thrown.
 */
package com.lanrevan.payment;

import android.content.DialogInterface;
import android.widget.Button;

import com.lanrevan.storage.Logger;
import com.lanrevan.data.Messages;

class ChannelItemListener implements DialogInterface.OnClickListener {
	final ChannelPickerListener owner;
	private final Button button;
	private final String[] items;

	ChannelItemListener(ChannelPickerListener owner, Button payListItem, String[] listString) {
		this.owner = owner;
		button = payListItem;
		items = listString;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			button.setText(items[which]);
		} catch (Exception e) {
			Logger.error(Messages.getMessage((byte) 34));
		}
	}
}
