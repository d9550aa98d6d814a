/*
 * Carries an error code and message alongside a list of UlalaCharge entries; each setter stores
 * its value as given and each getter returns it unchanged.
 */
package com.ralvavio.ulala.common;

import java.util.List;

public class AppList {
	private int errCode;
	private String errMsg;
	private List<UlalaCharge> list;

	public int getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public List<UlalaCharge> getList() {
		return list;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setList(List<UlalaCharge> list) {
		this.list = list;
	}
}
