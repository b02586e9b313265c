/*
 * Parses the JSON once. It keeps the raw string and signature as received, plus the sku that keys
 * the inventory and the token that IabHelper passes when consuming.
 */
package com.cylerel.guesschoco.iab.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** A bought item as the billing service reports it: its purchase data (JSON) and signature. */
public class Purchase {
	private final String itemType;
	private final String json;
	private final String signature;
	private final String sku;
	/** What the service needs to consume the item. */
	final String token;

	public Purchase(String itemType, String json, String signature) throws JSONException {
		// Parsing first means a malformed string throws JSONException before any field is set.
		// optString gives an empty string, not null, for a missing productId or purchaseToken.
		JSONObject data = new JSONObject(json);
		this.itemType = itemType;
		this.json = json;
		this.signature = signature;
		sku = data.optString("productId");
		token = data.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return json;
	}

	public String getSignature() {
		return signature;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase(" + itemType + "): " + json;
	}
}
