package com.lanrevan.data;

import java.text.MessageFormat;

/**
 * The texts the SDK shows or logs, looked up by number.
 */
public class Messages {
	private static final String[] messages = new String[70];

	static {
		messages[0] = "OK";
		messages[1] = "Cancel";
		messages[3] = "Phone number";
		messages[6] = "Processing the payment, please wait...";
		messages[10] = "Waiting for the payment result ({0})...";
		messages[17] = "The payment SMS was not sent.";
		messages[19] = "No network connection. Connect to Wi-Fi or mobile data and try again.";
		messages[24] = "Payment cancelled.";
		messages[29] = "The request address could not be built: {0}";
		messages[30] = "Invalid payment parameter: {0}";
		messages[33] = "Card code";
		messages[34] = "The chosen price could not be selected.";
		messages[35] = "Choose the amount to pay";
		messages[47] = "Confirm this payment?";
		messages[50] = "Install LINE to pay with LINE Pay, then try again.";
		messages[56] = "Enter a valid phone number.";
		messages[57] = "Only {0} phone numbers can pay here.";
		messages[59] = "The verification code is wrong.";
		messages[61] = "Finish the payment on the bank's page";
		messages[63] = "Card serial number";
		messages[66] = "Price";
		messages[67] = "Channel";
		messages[68] = "Fee";
		messages[69] = "Payment code";
	}

	/**
	 * An unknown number gives an empty text.
	 */
	public static String getMessage(byte id) {
		if (id < 0 || id >= messages.length || messages[id] == null) {
			return "";
		}
		return messages[id];
	}

	public static String formatMessage(byte id, Object[] args) {
		return format(getMessage(id), args);
	}

	/**
	 * Fills {0}, {1}... of the template with args.
	 */
	public static String format(String template, Object[] args) {
		if (template == null) {
			return "";
		}
		try {
			return MessageFormat.format(template, args);
		} catch (Exception e) {
			return template;
		}
	}
}
