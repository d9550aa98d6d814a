/*
 * Adds a list of AuctionHistoryItem entries to whatever BaseModel holds; the list reference is
 * stored and returned as is.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.AuctionHistoryItem;
import com.ralvavio.ulala.model.BaseModel;

import java.util.List;

public class AuctionHistoryList extends BaseModel {
	private List<AuctionHistoryItem> list;
	

	public List<AuctionHistoryItem> getList() {
		return list;
	}

	public void setList(List<AuctionHistoryItem> list) {
		this.list = list;
	}

}
