package com.taldedor.quantro.billing.api3;

/**
 * Stand-in for the store's billing library (version 3): how a query ended.
 */
public class InventoryResult {

	private final boolean failure;

	InventoryResult(boolean failure) {
		this.failure = failure;
	}

	public boolean isFailure() {
		return failure;
	}
}
