package com.taldedor.quantro.billing;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Keeps the latest order from the store in private preferences until the key bought with it is
 * stored, so that an interrupted purchase can be continued.
 */
public class BillingManager {

	private final SharedPreferences prefs;

	public BillingManager(Context context) {
		prefs = context.getSharedPreferences("com.taldedor.quantro.billing.BillingManager", Context.MODE_PRIVATE);
	}

	/**
	 * The latest order recorded; its fields are null when there is none.
	 */
	public PurchaseInfo getCurrentPurchase() {
		String json = prefs.getString("json", null);
		JSONObject order = null;
		try {
			order = new JSONObject(json).getJSONArray("orders").getJSONObject(0);
		} catch (Exception e) {
		}
		return new PurchaseInfo(order, json, prefs.getString("signature", null));
	}

	public void recordPurchase(PurchaseInfo info) {
		prefs.edit().putString("json", info.json).putString("signature", info.signature).commit();
	}

	/**
	 * The order with this payload has its key: it is no longer pending.
	 */
	public void consumePurchase(String payload, String keyValue) {
		JSONObject order = getCurrentPurchase().purchase;
		if (order == null || !payload.equals(order.optString("developerPayload")))
			throw new IllegalStateException("No pending order has the payload " + payload);
		prefs.edit().remove("json").remove("signature").putString("consumed " + payload, keyValue).commit();
	}

	/**
	 * Preferences hold nothing open.
	 */
	public void close() {
	}
}
