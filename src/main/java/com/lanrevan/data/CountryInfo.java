package com.lanrevan.data;

import com.lanrevan.pay.flow.JsonResponseParser;
import com.lanrevan.verification.CommonUtils;

/**
 * Country settings of the init reply: the wallet app's scheme and download page, and whether the
 * coins card dialog links to the wallet.
 */
public class CountryInfo {
	public String walletScheme;
	public String walletDownloadUrl;
	public int coinsGuideMode;

	public static CountryInfo parse(JsonResponseParser.ResponseMap map) {
		CountryInfo info = new CountryInfo();
		info.walletScheme = CommonUtils.optValue(map, "walletScheme");
		info.walletDownloadUrl = CommonUtils.optValue(map, "walletDownloadUrl");
		info.coinsGuideMode = CommonUtils.toIntOrDefault(CommonUtils.optValue(map, "coinsGuideMode"), 0);
		return info;
	}
}
