package com.taldedor.quantro;

import android.os.AsyncTask;

import com.taldedor.quantro.billing.BillingManager;
import com.taldedor.quantro.billing.Consts;
import com.taldedor.quantro.billing.PurchaseInfo;
import com.taldedor.quantro.keys.KeyRequestTask;
import com.taldedor.quantro.keys.KeyStorage;
import com.taldedor.quantro.keys.QuantroXLKey;
import com.taldedor.quantro.keys.QuantroXLKeyBuilder;

/**
 * Records an order from the store; a purchased XL key order is then stored as the XL key and
 * sent to the key server, which turns it into a key code.
 */
class PurchaseTask extends AsyncTask<Void, Void, Void> {
	final KeyManagerActivity activity;
	final BillingManager billingManager;
	final PurchaseInfo info;
	
	PurchaseTask(KeyManagerActivity a, BillingManager manager, PurchaseInfo purchase) {
		activity = a;
		billingManager = manager;
		info = purchase;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		billingManager.recordPurchase(info);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		QuantroXLKey key = storeKeyFor(activity, info);
		if (key != null) {
			activity.setPurchaseActionType();
			activity.setPurchaseBusyState();
			new KeyRequestTask(activity, KeyManagerActivity.getBuyWakeLock(activity), key)
				.enableStartNotification().setActivity(activity).execute();
		}
	}
	
	/**
	 * For a purchased XL key order: stores and shows an XL key that holds the order, and returns
	 * it.  Otherwise null.
	 */
	static QuantroXLKey storeKeyFor(KeyManagerActivity activity, PurchaseInfo info) {
		if (info.purchase == null || !"quantro_xl_key_001".equals(info.purchase.optString("productId"))
				|| Consts.PurchaseState.fromOrdinal(info.purchase.optInt("purchaseState", -1)) != Consts.PurchaseState.PURCHASED)
			return null;
		QuantroXLKeyBuilder builder = new QuantroXLKeyBuilder();
		builder.setJSON(info.json, info.signature);
		builder.setAndroidIDFromContext(activity);
		QuantroXLKey key = (QuantroXLKey) builder.build();
		synchronized (activity.keyLock) {
			activity.xlKey = key;
			KeyStorage.saveXLKey(activity, key);
			activity.buttonStrip.setKey(key);
		}
		return key;
	}
}
