/*
 * Key whose strings use the prefix "PREMIUM_CONTENT:" and which also holds an item (signed as
 * "sku") plus JSON and JSON signature strings. Its builder and activator are created around this
 * instance. Its signed fields add the code, item and promo to the tag and device ID.
 */
package com.taldedor.quantro.keys;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

public class PremiumContentKey extends Key implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 6441374631837610271L;
	
	String mItem;
	String mJSON;
	String mJSONSignature;
	
	protected PremiumContentKey() {
		// Passing null clears every subclass and base field, so a new key starts with all fields
		// null.
		copyFrom((PremiumContentKey) null);
	}
	
	protected String getKeyPrefix() {
		return "PREMIUM_CONTENT:";
	}
	
	/**
	 * Copies the subclass fields first and then delegates to Key.copyFrom for the rest; a non-null
	 * argument of any other Key type throws.
	 */
	protected void copyFrom(Key obj) {
		if ( obj == null ) {
			mJSON = null;
			mJSONSignature = null;
			mItem = null;
		}
		else {
			if ( obj instanceof PremiumContentKey ) {
				PremiumContentKey other = (PremiumContentKey) obj;
				mJSON = other.mJSON;
				mJSONSignature = other.mJSONSignature;
				mItem = other.mItem;
			}
			else {
				throw new IllegalArgumentException("Can't set as an object other than a PremiumContentKey.");
			}
		}
		
		super.copyFrom(obj);
	}
	
	public boolean matchesKeyFormat(String keyString) {
		return Key.isValidKeyString(keyString, "PREMIUM_CONTENT:");
	}
	
	@Override
	public KeyBuilder newBuilder() {
		return createBuilder();
	}
	
	public String parseKey(String keyString) {
		return Key.stripKeyWrapper(keyString, "PREMIUM_CONTENT:");
	}
	
	@Override
	public KeyActivator newFormatter() {
		return createFormatter();
	}
	
	public Map getSignedFields() {
		// The signature must be present, but it is not itself put in the table.
		if ( mKey == null || mKeyTag == null || mAndroidID == null ) {
			throw new IllegalStateException("Not enough non-null values to produce a signed key table");
		}
		
		if ( mKeySignature == null ) {
			throw new IllegalStateException("Signature is not set.");
		}
		
		Hashtable table = new Hashtable();
		table.put("code", mKey);
		table.put("sku", mItem);
		table.put("tag", mKeyTag);
		table.put("promo", mKeyPromo);
		table.put("android_id", mAndroidID);
		
		return table;
	}
	
	public PremiumContentKeyBuilder createBuilder() {
		return new PremiumContentKeyBuilder(this);
	}
	
	public PremiumContentKeyActivator createFormatter() {
		return new PremiumContentKeyActivator(this);
	}
	
	public String getJSON() {
		return mJSON;
	}
	
	public String getJSONSignature() {
		return mJSONSignature;
	}
	
	public String getItem() {
		return mItem;
	}
	
}
