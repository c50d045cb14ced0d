package com.taldedor.quantro.billing.api3;

/**
 * Stand-in for the store's billing library (version 3): an item the store says is owned.
 */
public class Purchase {

	private final String sku;
	private final int purchaseState;
	private final String packageName;
	private final String originalJson;
	private final String signature;

	Purchase(String sku, int purchaseState, String packageName, String originalJson, String signature) {
		this.sku = sku;
		this.purchaseState = purchaseState;
		this.packageName = packageName;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	/**
	 * 0 purchased, 1 cancelled, 2 refunded.
	 */
	public int getPurchaseState() {
		return purchaseState;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
