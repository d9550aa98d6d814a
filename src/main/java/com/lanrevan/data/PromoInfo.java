package com.lanrevan.data;

import com.lanrevan.pay.flow.JsonResponseParser;
import com.lanrevan.verification.CommonUtils;

/**
 * Which extra channels the init reply allows, and the short code of bank SMS.
 */
public class PromoInfo {
	public boolean offlineEnabled;
	public boolean bankChargeEnabled;
	public String shortCode;

	public static PromoInfo parse(JsonResponseParser.ResponseMap map) {
		PromoInfo info = new PromoInfo();
		info.offlineEnabled = CommonUtils.toIntOrDefault(CommonUtils.optValue(map, "offline"), 0) > 0;
		info.bankChargeEnabled = CommonUtils.toIntOrDefault(CommonUtils.optValue(map, "bankCharge"), 0) > 0;
		info.shortCode = CommonUtils.optValue(map, "shortCode");
		return info;
	}
}
