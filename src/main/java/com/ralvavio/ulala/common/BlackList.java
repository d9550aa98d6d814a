/*
 * Holds an error code, an error message and a list of UserInfo records as plain fields; setList
 * keeps the caller's list rather than copying it.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.database.UserInfo;

import java.util.List;

public class BlackList {
	private int errCode;
	private String errMsg;
	private List<UserInfo> list;

	public int getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public List<UserInfo> getList() {
		return list;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setList(List<UserInfo> list) {
		this.list = list;
	}

}
