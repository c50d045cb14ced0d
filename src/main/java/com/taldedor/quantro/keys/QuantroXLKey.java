/*
 * Key whose strings use the prefix "XL:" and which also holds JSON and JSON signature strings.
 * Builders and purchase queries are created around this instance. Its signed fields are the code
 * under "xl" together with the tag, promo and device ID.
 */
package com.taldedor.quantro.keys;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

public class QuantroXLKey extends Key implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 6441374631837610271L;
	
	String mJSON;
	String mJSONSignature;
	
	protected QuantroXLKey() {
		copyFrom((QuantroXLKey) null);
	}
	
	/**
	 * Requires the full "[XL: code]" form, unlike matchesKeyFormat, which also accepts a bare or
	 * unprefixed code.
	 */
	public static boolean isBracketedXLKey(String keyString) {
		return Key.isValidBracketedKey(keyString, "XL:");
	}
	
	protected String getKeyPrefix() {
		return "XL:";
	}
	
	/**
	 * Follows the same order as the premium key: the subclass JSON fields first, then the base
	 * fields; any other Key type throws.
	 */
	protected void copyFrom(Key obj) {
		if ( obj == null ) {
			mJSON = null;
			mJSONSignature = null;
		}
		else {
			if ( obj instanceof QuantroXLKey ) {
				QuantroXLKey other = (QuantroXLKey) obj;
				mJSON = other.mJSON;
				mJSONSignature = other.mJSONSignature;
			}
			else {
				throw new IllegalArgumentException("Can't set as an object other than a QuantroXLKey.");
			}
		}
		
		super.copyFrom(obj);
	}
	
	public boolean matchesKeyFormat(String keyString) {
		return Key.isValidKeyString(keyString, "XL:");
	}
	
	@Override
	public KeyBuilder newBuilder() {
		return createBuilder();
	}
	
	public String parseKey(String keyString) {
		return Key.stripKeyWrapper(keyString, "XL:");
	}
	
	@Override
	public KeyActivator newFormatter() {
		return createFormatter();
	}
	
	public Map getSignedFields() {
		// Fails with IllegalStateException unless the code, tag, device ID and signature are all
		// set.
		if ( mKey == null || mKeyTag == null || mAndroidID == null ) {
			throw new IllegalStateException("Not enough non-null values to produce a signed key table");
		}
		
		if ( mKeySignature == null ) {
			throw new IllegalStateException("Signature is not set.");
		}
		
		Hashtable table = new Hashtable();
		table.put("xl", mKey);
		table.put("tag", mKeyTag);
		table.put("promo", mKeyPromo);
		table.put("android_id", mAndroidID);
		
		return table;
	}
	
	public QuantroXLKeyBuilder createBuilder() {
		return new QuantroXLKeyBuilder(this);
	}
	
	public QuantroXLPurchaseQuery createFormatter() {
		return new QuantroXLPurchaseQuery(this);
	}
	
	public String getJSON() {
		return mJSON;
	}
	
	public String getJSONSignature() {
		return mJSONSignature;
	}
	
}
