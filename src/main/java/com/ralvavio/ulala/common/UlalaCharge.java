/*
 * Mutable data holder for one charge entry: an identifier, a name, two integer counts and two
 * price strings, each read and written through a plain getter and setter with no validation or
 * derived values.
 */
package com.ralvavio.ulala.common;

public class UlalaCharge {

    private String app_buy_id;

	private int dia_count;

    private int dia_largess;

    private String name;

    /**
     * Price is kept as a String, so no numeric parsing happens here, and nothing keeps price_txt
     * in step with it.
     */
    private String price;

    private String price_txt;

    public String getApp_buy_id() {
		return app_buy_id;
	}

	public int getDia_count() {
		return dia_count;
	}

	public int getDia_largess() {
		return dia_largess;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getPrice_txt() {
		return price_txt;
	}

	public void setApp_buy_id(String app_buy_id) {
		this.app_buy_id = app_buy_id;
	}

	public void setDia_count(int dia_count) {
		this.dia_count = dia_count;
	}

	public void setDia_largess(int dia_largess) {
		this.dia_largess = dia_largess;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPrice_txt(String price_txt) {
		this.price_txt = price_txt;
	}

}
