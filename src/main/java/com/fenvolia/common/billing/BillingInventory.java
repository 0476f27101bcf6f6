package com.fenvolia.common.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The purchases that the user owns, by sku, as BillingHelper.queryInventory found them.
 */
public class BillingInventory {
	private final LinkedHashMap<String, Purchase> purchases = new LinkedHashMap<>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public ArrayList<Purchase> getAllPurchases() {
		return new ArrayList<>(purchases.values());
	}
}
