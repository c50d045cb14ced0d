package com.taldedor.quantro.billing;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the store's in-app billing service (version 2), which can't be had here.
 * Billing is supported; a purchase request is answered unpaid (the order comes back cancelled),
 * unless test code has set paid, when it comes back purchased.
 */
public class BillingService {

	/**
	 * Only test code sets this.
	 */
	public static boolean paid = false;

	public void setContext(Context context) {
	}

	public boolean checkBillingSupported() {
		BillingObserverRegistry.billingSupported(true);
		return true;
	}

	public boolean requestPurchase(String productId, String payload) {
		try {
			JSONObject order = new JSONObject();
			order.put("orderId", "standin." + System.currentTimeMillis());
			order.put("packageName", "com.taldedor.quantro");
			order.put("productId", productId);
			order.put("purchaseTime", System.currentTimeMillis());
			order.put("purchaseState", Consts.PurchaseState.ordinalOf(
					paid ? Consts.PurchaseState.PURCHASED : Consts.PurchaseState.CANCELED));
			order.put("developerPayload", payload);
			JSONObject json = new JSONObject();
			json.put("nonce", System.nanoTime());
			json.put("orders", new JSONArray().put(order));
			BillingObserverRegistry.purchaseStateChanged(new PurchaseInfo(order, json.toString(), "standin"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The stand-in store keeps no past orders.
	 */
	public void restoreTransactions() {
	}

	public void unbind() {
	}
}
