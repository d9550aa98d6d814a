/*
 * Holds one order record: a name, an order number string, a long price, an int product id, a
 * transaction id string and a long uid, each read and written directly without checks.
 */
package com.ralvavio.ulala.common;

public class LanreVanOrder {
	private String name;
	private String no;
	/**
	 * Stored as a whole number; this class fixes no currency or unit.
	 */
	private long price;
	private int prod_id;
	private String transaction_id;
	private long uid;

	public String getName() {
		return name;
	}

	public String getNo() {
		return no;
	}

	public long getPrice() {
		return price;
	}

	public int getProd_id() {
		return prod_id;
	}

	public String getTransaction_id() {
		return transaction_id;
	}

	public long getUid() {
		return uid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public void setPrice(long price) {
		this.price = price;
	}

	public void setProd_id(int prod_id) {
		this.prod_id = prod_id;
	}

	public void setTransaction_id(String transaction_id) {
		this.transaction_id = transaction_id;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

}
