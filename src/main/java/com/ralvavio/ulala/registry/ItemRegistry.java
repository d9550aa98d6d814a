package com.ralvavio.ulala.registry;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the store reports as owned and not yet consumed.
 */
public class ItemRegistry
{
	private final List<GooglePurchase> items = new ArrayList<GooglePurchase>();

	void add(GooglePurchase purchase) {
		items.add(purchase);
	}

	public List<GooglePurchase> getItems() {
		return items;
	}
}
