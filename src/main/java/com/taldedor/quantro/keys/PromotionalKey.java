/*
 * Key kind whose strings carry the "PROMO:" prefix; its format checks, wrapper stripping, builder
 * and activator all work with that prefix, and once registered it holds the SKU list it unlocks.
 */
package com.taldedor.quantro.keys;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * Key with prefix "PROMO:", handed out with a code; once registered it carries the list of
 * SKUs it unlocks.
 */
public class PromotionalKey extends Key implements Serializable, Cloneable {

	private static final long serialVersionUID = -2319529317411466204L;

	String mSKUList;
	String[] mSKUs;

	PromotionalKey() {
		copyFrom(null);
	}

	/**
	 * Both brackets and "PROMO:" are required.
	 */
	public static boolean isWellFormed(String keyString) {
		return Key.isValidBracketedKey(keyString, "PROMO:");
	}

	@Override
	protected String getKeyPrefix() {
		return "PROMO:";
	}

	@Override
	protected boolean matchesKeyFormat(String keyString) {
		// Unlike isWellFormed, this uses the plain key-string check rather than the bracketed one.
		return Key.isValidKeyString(keyString, "PROMO:");
	}

	@Override
	public KeyBuilder newBuilder() {
		return new PromotionalKeyBuilder(this);
	}

	@Override
	public String parseKey(String keyString) {
		return Key.stripKeyWrapper(keyString, "PROMO:");
	}

	@Override
	public KeyActivator newFormatter() {
		return new PromotionalKeyActivator(this);
	}

	/**
	 * Throws IllegalStateException unless the code, tag, device ID and SKU list are all set; these
	 * are the values the server's signature covers.
	 */
	@Override
	public Map getSignedFields() {
		if (mKey == null || mKeyTag == null || mAndroidID == null || mSKUList == null)
			throw new IllegalStateException("Not enough non-null values to produce a signed key table");
		Hashtable table = new Hashtable();
		table.put("code", mKey);
		table.put("sku", mSKUList);
		table.put("tag", mKeyTag);
		table.put("promo", mKeyPromo);
		table.put("android_id", mAndroidID);
		return table;
	}
}
