package com.lanrevan.data;

import android.text.TextUtils;

import com.lanrevan.pay.flow.JsonResponseParser;
import com.lanrevan.verification.CommonUtils;

/**
 * How the init reply wants payments routed: the channel type, whether numbers of other operators
 * may pay, and the number prefixes of the SIM's operator.
 */
public class TariffInfo {
	public int channelType;
	public int allowOtherTelco;
	public String[] telcoPrefixes;

	public static TariffInfo parse(JsonResponseParser.ResponseMap map) {
		TariffInfo info = new TariffInfo();
		info.channelType = CommonUtils.toIntOrDefault(CommonUtils.optValue(map, "channelType"), 0);
		info.allowOtherTelco = CommonUtils.toIntOrDefault(CommonUtils.optValue(map, "allowOtherTelco"), 1);
		String prefixes = CommonUtils.optValue(map, "telcoPrefix");
		info.telcoPrefixes = TextUtils.isEmpty(prefixes) ? new String[0] : prefixes.split(",");
		return info;
	}
}
