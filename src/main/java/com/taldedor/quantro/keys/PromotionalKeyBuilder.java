/*
 * Builds PromotionalKey instances, keeping the comma-separated SKU list and its split array in
 * step. withSkuList sets both together. mergeFrom goes through mergeFrom3, which copies the list
 * and a clone of the array from another PromotionalKey when its list is non-null, then runs the
 * base merge. copyOf requires a code and an Android ID, and also a SKU list whenever the key is
 * activated or signed, before it returns a clone.
 */
package com.taldedor.quantro.keys;

/**
 * An implementation of KeyBuilder for PromotionalKey.
 *
 */
public class PromotionalKeyBuilder extends KeyBuilder {

	public PromotionalKeyBuilder() {
		super();
	}
	
	protected PromotionalKeyBuilder(PromotionalKey key) {
		super(key);
	}
	
	@Override
	protected Key createEmptyKey() {
		return new PromotionalKey();
	}
	
	
	
	@Override
	protected boolean isCompatible(Key k) {
		if ( k == null || k instanceof PromotionalKey ) return true;
		
		return false;
	}
	
	
	@Override
	protected Key copyOf(Key k) {
		if ( k.mKey == null ) {
			throw new IllegalStateException("Have not set the key value; cannot build.");
		}
		if ( k.mAndroidID == null ) {
			throw new IllegalStateException("Have not set the android device ID");
		}
		// A SKU list is needed only after activation or signing, so an unsigned, unactivated key
		// may build without one.
		if ( k.isActivated() && ((PromotionalKey) k).mSKUList == null ) {
			throw new IllegalStateException("Activated, but lacks a SKU list.");
		}
		// A key with a signature but no list fails here even when it is not activated.
		if ( k.getKeySignature() != null && ((PromotionalKey) k).mSKUList == null ) {
			throw new IllegalStateException("Signed, but lacks a SKU list.");
		}
		try {
			return (Key) ((PromotionalKey) k).clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException("Cannot successfully clone key " + k);
		}
	}
	
	
	
	// Set the comma-separated SKU list for this one.  If the list is exactly
	// "all", the SKUs are only "all".
	public PromotionalKeyBuilder withSkuList(String sl) {
		PromotionalKey pk = (PromotionalKey) key;
		
		pk.mSKUList = sl;
		if ( "all".equals( sl ) ) {
			pk.mSKUs = new String[] { "all" };
		}
		else {
			// For example, "a,b" gives {"a", "b"}, and null clears the array as well.
			pk.mSKUs = (sl == null) ? null : sl.split(",");
		}
		
		return this;
	}
	
	
	
	
	@Override
	public KeyBuilder mergeFrom(Key k) {
		return mergeFrom3(k);
	}
	
	public PromotionalKeyBuilder mergeFrom3(Key k) {
		if ( !(k instanceof PromotionalKey) ) {
			throw new IllegalArgumentException("Instances of QuantroXLKey.Builder may only be updated with QuantroXLKey instances");
		}
		PromotionalKey kq = (PromotionalKey) key;
		PromotionalKey tq = (PromotionalKey) k;
		
		if ( tq.mSKUList != null ) {
			kq.mSKUList = tq.mSKUList;
			// Cloning the array keeps the builder from sharing one array with the source key.
			kq.mSKUs = tq.mSKUs.clone();
		}
		
		return (PromotionalKeyBuilder) super.mergeFrom(k);
	}
	
	
}
