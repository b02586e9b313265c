/*
 * queryPurchases fills the map and callers read it; getPurchase returns null for any sku that is
 * not owned.
 */
package com.cylerel.guesschoco.iab.utils;

import java.util.HashMap;
import java.util.Map;

/** The owned items a query found, by sku; only purchases whose signature checked out. */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		// A later purchase with the same sku replaces the earlier one.
		purchases.put(purchase.getSku(), purchase);
	}
}
