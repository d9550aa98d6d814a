package com.lanrevan.data;

/**
 * The addresses of the payment server, all below Defaults.serverUrl.
 */
public class UrlBuilder {
	/**
	 * Every init attempt goes to the same address.
	 */
	public static String build(int attempt, String language) {
		return Defaults.getApiUrl() + "init";
	}

	public static String getStatUrl() {
		return Defaults.serverUrl + "/stat/";
	}

	/** Where offline (atm, otc) orders are placed. */
	public static String getUrl() {
		return Defaults.getApiUrl() + "order";
	}

	/** Where a wallet or carrier payment of the provider is requested. */
	public static String getUrl(String provider) {
		return Defaults.getApiUrl() + "pay/" + provider;
	}

	public static String getCardUrl(String provider, String cardNo) {
		return Defaults.getApiUrl() + "card/" + provider;
	}

	public static String getSmsUrl() {
		return Defaults.getApiUrl() + "sms";
	}

	public static String getQueryUrl() {
		return Defaults.getApiUrl() + "query";
	}

	public static String getLogUrl() {
		return Defaults.getApiUrl() + "log";
	}
}
