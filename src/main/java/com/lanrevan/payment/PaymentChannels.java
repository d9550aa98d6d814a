package com.lanrevan.payment;

/**
 * Channel names fall into three fixed groups; outer and inner order stay as declared.
 */
public class PaymentChannels {
	public static final String[][] channels = { { "bankcharge", "line", "12call", "truemoney", "happy" },
			{ "viettel", "mobifone", "vinaphone", "vtc" }, { "unipin", "indomog", "atm", "otc" } };
}
