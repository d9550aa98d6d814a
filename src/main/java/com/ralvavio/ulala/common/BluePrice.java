/*
 * Describes one purchasable entry: an id, price, amount and diamond count, all kept as strings,
 * plus a selected flag.
 */
package com.ralvavio.ulala.common;

import java.io.Serializable;

public class BluePrice implements Serializable {

	private String iabId;
	/**
	 * Price, amount and diamonds are strings, so this class does no arithmetic or format check.
	 */
	private String price;
	private String amount;
	private String diamonds;
	/**
	 * Defaults to false; setSelected changes only this object.
	 */
	private boolean selected;
	private String propsName;

	public String getAmount() {
		return amount;
	}

	public String getDiamonds() {
		return diamonds;
	}

	public String getIabId() {
		return iabId;
	}

	public String getPrice() {
		return price;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setDiamonds(String diamonds) {
		this.diamonds = diamonds;
	}

	public void setIabId(String iabId) {
		this.iabId = iabId;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
