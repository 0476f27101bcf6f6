package com.fenvolia.common.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase that Play reports, parsed from its JSON (productId is the sku).
 */
public class Purchase {
	String itemType;
	String sku;
	String json;

	public Purchase(String itemType, String json) throws JSONException {
		this.itemType = itemType;
		this.json = json;
		this.sku = new JSONObject(json).getString("productId");
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase(" + itemType + "):" + json;
	}
}
