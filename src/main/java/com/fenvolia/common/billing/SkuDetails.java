/*
 * Parses one product's JSON details into fields; with org.json, missing keys become empty strings,
 * or zero for the price.
 */
package com.fenvolia.common.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String sku;
	String json;
	String productId;
	String type;
	String price;
	String title;
	String description;
	double priceAmount;
	String priceCurrencyCode;
	
	public SkuDetails(String sku, String json) throws JSONException {
		super();
		this.sku = sku;
		this.json = json;
		JSONObject skuJson = new JSONObject(this.json);
		this.productId = skuJson.optString("productId");
		this.type = skuJson.optString("type");
		this.price = skuJson.optString("price");
		this.title = skuJson.optString("title");
		this.description = skuJson.optString("description");
		// Micros are divided by one million, e.g. 1990000 becomes 1.99.
		this.priceAmount = skuJson.optLong("price_amount_micros")/(1000.0*1000.0);
		this.priceCurrencyCode = skuJson.optString("price_currency_code");
	}

	public String getProductId() {
		return productId;
	}
	
	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
