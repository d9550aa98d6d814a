/*
 * Pairs an error code and message with a goods list of AuctionItem entries, held as plain fields
 * that stay at their defaults until set.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.AuctionItem;

import java.util.List;

public class AuctionList {
	private int errCode;
	private String errMsg;
	private List<AuctionItem> goodsList;
	
	public int getErrCode() {
		return errCode;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public List<AuctionItem> getGoodsList() {
		return goodsList;
	}
	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	public void setGoodsList(List<AuctionItem> goodsList) {
		this.goodsList = goodsList;
	}

}
