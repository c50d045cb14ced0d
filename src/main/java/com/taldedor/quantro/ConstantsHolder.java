/*
 * Final class with no fields or methods, so it cannot be subclassed and holds nothing.
 */
package com.taldedor.quantro;

public final class ConstantsHolder {
	
}
