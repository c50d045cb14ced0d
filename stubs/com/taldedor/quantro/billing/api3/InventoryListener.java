package com.taldedor.quantro.billing.api3;

/**
 * Stand-in for the store's billing library (version 3): told when an inventory query ends.
 */
public interface InventoryListener {

	void onQueryInventoryFinished(InventoryResult result, Inventory inventory);
}
