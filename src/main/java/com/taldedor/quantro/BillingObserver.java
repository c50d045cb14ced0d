package com.taldedor.quantro;

import android.os.Handler;

import com.taldedor.quantro.billing.PurchaseInfo;

/**
 * Hands the store's answers to the key manager, on its UI thread.
 */
public class BillingObserver {
	final KeyManagerActivity activity;
	final Handler handler;
	
	BillingObserver(KeyManagerActivity a, Handler h) {
		activity = a;
		handler = h;
	}
	
	/**
	 * With billing supported, past orders are restored and a buy asked for at launch is made.
	 */
	public void onBillingSupported(final boolean supported) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!supported)
					return;
				activity.restoreTransactionsIfNeeded();
				boolean buy;
				synchronized (activity.immediateActionLock) {
					buy = activity.immediateBuyPending;
					activity.immediateBuyPending = false;
				}
				if (buy)
					activity.buyKeyOutOfApp();
			}
		});
	}
	
	/**
	 * An order changed its state in the store.
	 */
	public void onPurchaseStateChange(final PurchaseInfo info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				new PurchaseTask(activity, activity.billingManager, info).execute();
			}
		});
	}
}
