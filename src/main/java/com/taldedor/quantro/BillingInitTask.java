package com.taldedor.quantro;

import android.os.AsyncTask;

import com.taldedor.quantro.billing.BillingManager;
import com.taldedor.quantro.billing.PurchaseInfo;

/**
 * Reads the pending order; a purchased XL key order that no stored key holds yet is stored as
 * the XL key, so that its purchase can be continued.
 */
class BillingInitTask extends AsyncTask<BillingManager, Void, PurchaseInfo> {
	final KeyManagerActivity activity;
	
	BillingInitTask(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	protected PurchaseInfo doInBackground(BillingManager... managers) {
		return managers[0].getCurrentPurchase();
	}
	
	@Override
	protected void onPostExecute(PurchaseInfo pending) {
		if (activity.xlKey == null || activity.xlKey.getJSON() == null)
			PurchaseTask.storeKeyFor(activity, pending);
	}
}
