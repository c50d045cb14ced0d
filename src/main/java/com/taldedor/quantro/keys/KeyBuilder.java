/*
 * Mutable builder for Key subclasses. It works on one private key instance, created empty or
 * copied from an existing key, and the chained setters write that instance's fields directly.
 * build hands out copyOf of the working key. Subclasses supply the empty key, the compatibility
 * test and the copy.
 */
package com.taldedor.quantro.keys;

import android.content.Context;

import com.taldedor.quantro.utils.AndroidID;

import java.io.IOException;

public abstract class KeyBuilder {
	
	protected Key key;
	
	protected abstract Key createEmptyKey();
	
	/**
	 * createEmptyKey runs from this constructor, before any subclass field initializers, so it
	 * must not depend on subclass instance state.
	 */
	public KeyBuilder() {
		key = createEmptyKey();
	}
	
	protected KeyBuilder(Key k) {
		
		// isCompatible sees the key before the null branch below runs, so it must accept null for
		// a builder to start empty from a null key.
		if ( !isCompatible(k) )
			throw new IllegalArgumentException("Provided key is not an instance of the specified subclass: " + k);
		
		if ( k == null ) {
			key = createEmptyKey();
		}
		else {
			try {
				key = copyOf(k);
			}
			catch ( CloneNotSupportedException e ) {
				throw new IllegalArgumentException("Cannot successfully clone provided key " + k);
			}
		}
		
	}
	
	public KeyBuilder setAndroidIDFromContext(Context c) {
		key.mAndroidID = AndroidID.get(c);
		return this;
	}
	
	public KeyBuilder setActivated(Boolean b) {
		key.mActivated = b;
		return this;
	}
	
	public KeyBuilder setAndroidID(String aID) {
		key.mAndroidID = aID;
		return this;
	}
	
	/**
	 * The string is checked against the subclass format and then stored in the stripped form
	 * returned by parseKey. Tag, promo and signature are stored as given, null included.
	 */
	public KeyBuilder setKeyFromString(String keyString, String keyTag, String keyPromo, String keySignature) throws IOException {
		// First, verify that keyString is a valid representation of a key.
		if ( !key.matchesKeyFormat(keyString) ) {
			throw new IOException("Provided key " + keyString + " does not resemble a valid key");
		}
		
		key.mKey = key.parseKey(keyString);
		key.mKeyTag = keyTag;
		key.mKeyPromo = keyPromo;
		key.mKeySignature = keySignature;
		
		return this;
	}
	
	protected abstract boolean isCompatible(Key k);
	
	public Key build() {
		try {
			Key copy = copyOf(key);
			if ( copy == null ) {
				throw new IllegalStateException("No buildable content.");
			}
			return copy;
		}
		catch ( CloneNotSupportedException e ) {
			throw new IllegalStateException("Cannot successfully clone content " + key);
		}
	}
	
	protected abstract Key copyOf(Key k) throws CloneNotSupportedException;
	
	public KeyBuilder setValid(Boolean b) {
		key.mValid = b;
		return this;
	}
	
	// Copy the values from otherKey, replace values in
	// our fields where otherKey's are non-null.
	public KeyBuilder mergeFrom(Key otherKey) {
		
		// Only the base-class fields are merged, and otherKey must be non-null.
		if ( otherKey.mAndroidID != null ) key.mAndroidID = otherKey.mAndroidID;
		if ( otherKey.mKey != null ) key.mKey = otherKey.mKey;
		if ( otherKey.mKeyTag != null ) key.mKeyTag = otherKey.mKeyTag;
		if ( otherKey.mKeyPromo != null ) key.mKeyPromo = otherKey.mKeyPromo;
		if ( otherKey.mKeySignature != null ) key.mKeySignature = otherKey.mKeySignature;
		if ( otherKey.mActivated != null ) key.mActivated = otherKey.mActivated;
		if ( otherKey.mValid != null ) key.mValid = otherKey.mValid;
		
		return this;
	}

}
