/*
 * Keeps one process-wide list of BillingObserver objects and forwards each billing result to every
 * one in registration order. Each method locks the class, so registering or unregistering waits
 * for a broadcast in progress.
 */
package com.taldedor.quantro.billing;

import com.taldedor.quantro.BillingObserver;

import java.util.ArrayList;

/**
 * Hands the store's answers to every registered observer.
 */
public class BillingObserverRegistry {

	/**
	 * An observer registered twice is notified twice, and each unregister removes only one entry;
	 * an observer never unregistered stays referenced by this static list.
	 */
	private static final ArrayList<BillingObserver> observers = new ArrayList<BillingObserver>();

	public static synchronized void register(BillingObserver observer) {
		observers.add(observer);
	}

	public static synchronized void unregister(BillingObserver observer) {
		observers.remove(observer);
	}

	public static synchronized void billingSupported(boolean supported) {
		for (BillingObserver observer : observers)
			observer.onBillingSupported(supported);
	}

	public static synchronized void purchaseStateChanged(PurchaseInfo info) {
		for (BillingObserver observer : observers)
			observer.onPurchaseStateChange(info);
	}
}
