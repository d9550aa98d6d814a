package com.lanrevan.data;

/**
 * Built-in settings. serverUrl is the one place the payment server's address comes from.
 */
public class Defaults {
	public static String serverUrl = "http://127.0.0.1:8085/lanrevan";
	public static final String DEFAULT_PROMOTION_ID = "0";
	/** Which vendor API sends SMS from the second SIM on Android before 5.0. */
	public static int dualSimMode = 1;

	public static String getApiUrl() {
		return serverUrl + "/api/";
	}
}
