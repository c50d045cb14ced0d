/*
 * Contract for saving keys and reading back an integer value stored for each key.
 */
package com.taldedor.quantro.keys;

public interface KeyStore {
	
	public void save(DrawableHelper c, Key k);
	public void save(DrawableHelper c, Key k, int mask);
	public int getStoredValue(DrawableHelper c, Key k);

}
