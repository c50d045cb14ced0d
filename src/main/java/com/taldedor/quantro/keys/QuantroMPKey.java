package com.taldedor.quantro.keys;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * Holds an "MP:" key plus ticket fields; every prefix check below uses the same literal as
 * getKeyPrefix, so all of them must change together.
 */
public class QuantroMPKey extends Key implements Serializable, Cloneable {

	/*
	 * Holds a quantro key with the "MP:" prefix, along with its
	 * ticket, ticket tag and ticket signature.
	 */
	
	private static final long serialVersionUID = -7425263698316336357L;
	
	
	public static boolean isMPKey(String key) {
		return Key.isValidBracketedKey(key, "MP:");
	}
	
	
	
	public static boolean isMPKeyLoose(String key) {
		return Key.isValidKeyString(key, "MP:");
	}
	
	
	
	String mTicket;
	String mTicketTag;
	String mTicketSignature;
	
	
	
	/**
	 * reset() runs before the ticket fields are cleared, so the ticket getters return null until
	 * these fields are assigned.
	 */
	protected QuantroMPKey() {
		super();
		copyFrom(null);
		
		mTicket = null;
		mTicketTag = null;
		mTicketSignature = null;
	}
	
	
	
	@Override
	protected final String getKeyPrefix() {
		return "MP:";
	}
	

	@Override
	public final boolean matchesKeyFormat(String key) {
		return Key.isValidKeyString(key, "MP:");
	}
	
	
	
	@Override
	public final String parseKey(String key) {
		return Key.stripKeyWrapper(key, "MP:");
	}

	
	
	@Override
	public final KeyBuilder newBuilder() {
		return new MPKeyBuilder(this);
	}
	
	
	
	@Override
	public final KeyActivator newFormatter() {
		// Each call builds a new MPKeyRecord rather than returning a shared one.
		return getKeyHandle();
	}
	
	
	
	@Override
	public final Map getSignedFields() {
		
		// Key, tag and Android ID must be set, and a signature must exist even though the
		// signature itself is not put in the table.
		if (mKey == null || mKeyTag == null || mAndroidID == null) {
			throw new IllegalStateException("Not enough non-null values to produce a signed key table");
		}
		
		if (mKeySignature == null) {
			throw new IllegalStateException("Signature is not set.");
		}
		
		Hashtable table = new Hashtable();
		//
		// "mp"	 
		//	The MP key
		// "tag"
		// 	The key tag
		// "promo"
		//  The key promo
		// "android_id"
		//  The Android ID of the device
		//
		
		table.put("mp", mKey);
		table.put("tag", mKeyTag);
		table.put("promo", mKeyPromo);
		table.put("android_id", mAndroidID);

		return table;
	}	
	
	
	
	public final MPKeyRecord getKeyHandle() {
		return new MPKeyRecord(this);
	}
	
	
	
	public final String getTicket() {
		return mTicket;
	}

	
	
	public final String getTicketTag() {
		return mTicketTag;
	}
	
	
	
	public final String getTicketSignature() {
		return mTicketSignature;
	}

}
