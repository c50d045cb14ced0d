package com.taldedor.quantro;

import android.os.AsyncTask;

import com.taldedor.quantro.billing.BillingManager;
import com.taldedor.quantro.keys.QuantroXLKey;

import org.json.JSONObject;

/**
 * A stored XL key whose order is still pending (the key was stored, but its order not yet
 * consumed) has its order consumed.
 */
class KeyLoadTask extends AsyncTask<Void, Void, Void> {
	final KeyManagerActivity activity;
	final BillingManager billingManager;
	final QuantroXLKey key;
	
	KeyLoadTask(KeyManagerActivity a, BillingManager manager, QuantroXLKey stored) {
		activity = a;
		billingManager = manager;
		key = stored;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		JSONObject pending = billingManager.getCurrentPurchase().purchase;
		if (key != null && key.getKey() != null && key.getJSON() != null && pending != null) {
			try {
				JSONObject order = new JSONObject(key.getJSON()).getJSONArray("orders").getJSONObject(0);
				String payload = order.getString("developerPayload");
				if (payload.equals(pending.optString("developerPayload")))
					billingManager.consumePurchase(payload, key.getKey());
			} catch (Exception e) {
			}
		}
		return null;
	}
}
