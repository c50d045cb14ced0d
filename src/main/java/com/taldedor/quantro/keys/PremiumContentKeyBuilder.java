/*
 * Builds PremiumContentKey instances, adding the purchase JSON, its signature and the item to what
 * the base builder holds. withJson and withItem write straight into the key being built. mergeFrom
 * goes through mergeFrom2, which copies only the non-null JSON, signature and item fields of
 * another PremiumContentKey and then runs the base merge. copyOf checks the required fields and
 * then returns a clone.
 */
package com.taldedor.quantro.keys;

/**
 * An implementation of KeyBuilder for PremiumContentKey.
 *
 */
public class PremiumContentKeyBuilder extends KeyBuilder {

	public PremiumContentKeyBuilder() {
		super();
	}
	
	protected PremiumContentKeyBuilder(PremiumContentKey key) {
		super(key);
	}
	
	@Override
	protected Key createEmptyKey() {
		return new PremiumContentKey();
	}
	
	
	
	public PremiumContentKeyBuilder withJson(String json, String signature) {
		PremiumContentKey k = (PremiumContentKey) key;
		k.mJSON = json;
		k.mJSONSignature = signature;
		return this;
	}
	
	
	
	@Override
	protected boolean isCompatible(Key k) {
		// A null key counts as compatible, as does any PremiumContentKey; any other Key subclass
		// is rejected.
		if ( k == null || k instanceof PremiumContentKey ) return true;
		
		return false;
	}
	
	
	@Override
	protected Key copyOf(Key k) {
		// Passes when JSON is set, or when both code and item are set; for example, null JSON with
		// a code but no item throws here.
		if ( ((PremiumContentKey) k).mJSON == null && 
				(k.mKey == null || ((PremiumContentKey) k).mItem == null) ) {
			throw new IllegalStateException("Have not set JSON or Code/Item; cannot build.");
		}
		// Even with JSON present, an item is still required.
		if ( ((PremiumContentKey) k).mItem == null ) {
			throw new IllegalStateException("Have not set item; cannot build.");
		}
		if ( k.mAndroidID == null ) {
			throw new IllegalStateException("Have not set the android device ID");
		}
		try {
			return (Key) ((PremiumContentKey) k).clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException("Cannot successfully clone key " + k);
		}
	}
	
	
	
	// Set the item code for this one.
	public PremiumContentKeyBuilder withItem(String item) {
		((PremiumContentKey) key).mItem = item;
		return this;
	}
	
	
	
	
	@Override
	public KeyBuilder mergeFrom(Key k) {
		// Goes through mergeFrom2 so that callers holding the concrete type get a
		// PremiumContentKeyBuilder back.
		return mergeFrom2(k);
	}
	
	public PremiumContentKeyBuilder mergeFrom2(Key k) {
		if ( !(k instanceof PremiumContentKey) ) {
			throw new IllegalArgumentException("Instances of QuantroXLKey.Builder may only be updated with QuantroXLKey instances");
		}
		PremiumContentKey kq = (PremiumContentKey) key;
		PremiumContentKey tq = (PremiumContentKey) k;
		
		// Only non-null fields overwrite, so merging a key that lacks JSON keeps the builder's
		// current JSON.
		if ( tq.mJSON != null ) {
			kq.mJSON = tq.mJSON;
		}
		if ( tq.mJSONSignature != null ) {
			kq.mJSONSignature = tq.mJSONSignature;
		}
		if ( tq.mItem != null ) {
			kq.mItem = tq.mItem;
		}
		
		return (PremiumContentKeyBuilder) super.mergeFrom(k);
	}
	
	
}
