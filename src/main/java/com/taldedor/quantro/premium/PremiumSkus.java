package com.taldedor.quantro.premium;

/**
 * The premium items the store sells besides the XL key: premium content, and the multiplayer
 * unlock.
 */
public class PremiumSkus {

	public static final String[] SKUS = { "quantro_premium_001", "quantro_multiplayer_001" };
}
