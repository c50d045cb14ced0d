/*
 * Builds QuantroXLKey objects, adding a JSON payload and its signature to the fields handled by
 * KeyBuilder. setJSON and merge write into the key under construction, and copyOf checks that key
 * and clones it.
 */
package com.taldedor.quantro.keys;

public class QuantroXLKeyBuilder extends KeyBuilder {

	public QuantroXLKeyBuilder() {
		// default constructor
	}
	
	protected QuantroXLKeyBuilder(QuantroXLKey k) {
		// copy constructor
		super(k);
	}
	
	@Override
	protected Key createEmptyKey() {
		return new QuantroXLKey();
	}
	
	/**
	 * Nulls are stored as given, so passing null clears any JSON or signature set earlier.
	 */
	public QuantroXLKeyBuilder setJSON(String json, String signature) {
		QuantroXLKey k = (QuantroXLKey)key;
		
		k.mJSON = json;
		k.mJSONSignature = signature;
		
		return this;
	}
	
	@Override
	protected boolean isCompatible(Key k) {
		// A null key also counts as compatible.
		return k == null || k instanceof QuantroXLKey;
	}
	
	
	
	/**
	 * Needs either JSON or a key string, plus a device ID, or it throws IllegalStateException.
	 */
	@Override
	protected Key copyOf(Key k) {
		// Check for validity
		if (((QuantroXLKey)k).mJSON == null && k.mKey == null) {
			throw new IllegalStateException("Have not set JSON or Key; cannot build.");
		}
		if (k.mAndroidID == null) {
			throw new IllegalStateException("Have not set the android device ID");
		}
		
		try {
			// To start: try to clone
			return (Key)((QuantroXLKey)k).clone();
		}
		catch (CloneNotSupportedException e) {}
		
		// Attempt failed: throw an exception
		throw new IllegalStateException("Cannot successfully clone key " + k);
	}

	
	
	@Override
	public KeyBuilder mergeFrom(Key k) {
		return merge(k);
	}
	
	/**
	 * Only non-null JSON and signature from the source overwrite the current values; the base
	 * class then merges the remaining fields.
	 */
	public QuantroXLKeyBuilder merge(Key from) {
		if (!(from instanceof QuantroXLKey))
			throw new IllegalArgumentException("Instances of QuantroXLKey.Builder may only be updated with QuantroXLKey instances");
		
		QuantroXLKey k = (QuantroXLKey)key;
		QuantroXLKey kf = (QuantroXLKey)from;
		
		if (kf.mJSON != null)
			k.mJSON = kf.mJSON;
		if (kf.mJSONSignature != null)
			k.mJSONSignature = kf.mJSONSignature;
		
		return (QuantroXLKeyBuilder)super.mergeFrom(from);
	}
}
