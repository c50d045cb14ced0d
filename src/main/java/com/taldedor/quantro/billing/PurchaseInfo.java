package com.taldedor.quantro.billing;

import org.json.JSONObject;

/**
 * An order as the store reports it: the order itself, the JSON text of the store's answer that
 * holds it, and the store's signature of that text.
 */
public class PurchaseInfo {

	public final JSONObject purchase;
	public final String json;
	public final String signature;

	public PurchaseInfo(JSONObject purchase, String json, String signature) {
		this.purchase = purchase;
		this.json = json;
		this.signature = signature;
	}
}
