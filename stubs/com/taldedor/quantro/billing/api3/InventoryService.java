package com.taldedor.quantro.billing.api3;

import android.os.Handler;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the store's billing library (version 3), which can't be had here.  The store
 * owns nothing for this device: an inventory query answers with the SKUs in owned (empty; only
 * test code adds to it), and a purchase is answered unpaid.
 */
public class InventoryService {

	/**
	 * Only test code adds to this.
	 */
	public static final Set<String> owned = new LinkedHashSet<String>();

	private final String packageName;

	public InventoryService(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Answers on the calling thread's looper, as the store answers later.
	 */
	public void queryInventory(final InventoryListener listener) {
		final Inventory inventory = new Inventory();
		for (String sku : owned)
			inventory.purchases.put(sku, new Purchase(sku, 0, packageName,
					"{\"productId\":\"" + sku + "\",\"purchaseState\":0}", "standin"));
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new InventoryResult(false), inventory);
			}
		});
	}

	/**
	 * Whether the item was paid for: never.
	 */
	public boolean purchase(String sku) {
		return false;
	}
}
