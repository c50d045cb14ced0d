/*
 * Base of the key model: it holds a key code with its tag, promo, device ID, signature and
 * tri-state valid and activated flags, and offers static helpers that subclasses call with their
 * own prefix to check, strip and rewrap keys written as "[PREFIX code]". Subclasses supply the
 * prefix, the format check, the parsing, a builder, a formatter and the map of signed fields.
 * getSignedString turns that map into a sorted canonical text, and toBracketedString rewraps the
 * stored code with the subclass prefix.
 */
package com.taldedor.quantro.keys;

import com.taldedor.quantro.utils.Base64;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public abstract class Key implements Serializable, Cloneable {

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	
	private static final long serialVersionUID = 6986951465126710777L;
	
	protected String mKey;
	protected String mKeyTag;
	protected String mKeyPromo;
	protected String mAndroidID;
	
	protected String mKeySignature;
	
	/**
	 * These are Boolean objects rather than primitives so that null can mean not yet known; every
	 * is* check below returns false for null, so isValid and isInvalid can both be false at once.
	 */
	protected Boolean mValid;
	protected Boolean mActivated;
	
	/**
	 * Strips the optional brackets and prefix, then accepts only a remainder of at least four
	 * characters that the project's Base64 utility decodes to four or more bytes; an IOException
	 * from decoding counts as invalid.
	 */
	protected static boolean isValidKeyString(String keyString, String prefixContinuation) {
		if ( prefixContinuation == null ) {
			throw new IllegalStateException("Either called on base-class Key, or subclass did not override KEY_PREFIX.");
		}
		
		String raw = stripKeyWrapper(keyString, prefixContinuation);
		if ( raw == null || raw.length() < 4 ) return false;
		
		try {
			return Base64.decode(raw, 16).length >= 4;
		}
		catch ( IOException e ) {
			return false;
		}
	}
	
	/**
	 * Stricter than isValidKeyString because both brackets and the prefix are required: "[XL:
	 * abcd]" passes the shape checks while "XL: abcd" is rejected. keyString must be non-null,
	 * since it is trimmed first.
	 */
	protected static boolean isValidBracketedKey(String keyString, String prefixContinuation) {
		if ( prefixContinuation == null ) {
			throw new IllegalStateException("Either called on base-class Key, or subclass did not override KEY_PREFIX.");
		}
		
		keyString = keyString.trim();
		
		if ( keyString.indexOf("[") != 0 || keyString.lastIndexOf("]") != keyString.length() - "]".length() ) return false;
		keyString = keyString.substring("[".length(), keyString.length() - "]".length()).trim();
		
		if ( keyString.indexOf(prefixContinuation) != 0 ) return false;
		keyString = keyString.substring(prefixContinuation.length()).trim();
		if ( keyString.length() < 4 ) return false;
		
		try {
			if( Base64.decode(keyString, 16).length >= 4 ) {
				return true;
			}
			else {
				return false;
			}
		}
		catch ( IOException e ) {
			
			e.printStackTrace();
			return false;
			
		}
		
	}
		
	/**
	 * Returns the code inside the wrapper, or null when only one bracket is present; the prefix is
	 * optional. Trace: "[XL: abcd]" loses "[" and "]", trims to "XL: abcd", drops "XL:" and trims
	 * to "abcd", while "abcd ]" returns null.
	 */
	protected static String stripKeyWrapper(String keyString, String prefixContinuation) {
		if ( prefixContinuation == null ) {
			throw new IllegalStateException("Either called on base-class Key, or subclass did not override KEY_PREFIX.");
		}
		
		if ( keyString == null ) return null;
		keyString = keyString.trim();
		
		// Might have both brackets, might only have one.
		boolean hasFirstBracket = keyString.indexOf("[") == 0;
		if ( hasFirstBracket ) {
			keyString = keyString.substring(1);
		}
		
		// The first "]" must be the final character, so "a]b]" is not treated as having an end
		// bracket.
		boolean hasEndBracket = keyString.length() > 0 &&
							 	( keyString.indexOf("]") == (keyString.length()-1) );
		if ( hasEndBracket ) {
			keyString = keyString.substring(0,keyString.length()-1);
		}
		
		if ( hasFirstBracket && (!hasEndBracket) ) return null;
		if ( hasEndBracket && (!hasFirstBracket) ) return null;
		keyString = keyString.trim();
		
		if ( keyString.indexOf(prefixContinuation) == 0 ) {
			keyString = keyString.substring(prefixContinuation.length());
		}
		
		keyString = keyString.trim();
		
		return keyString;
	}
	
	protected static String wrapKey(String keyString, String prefixContinuation) {
		if ( prefixContinuation == null ) {
			throw new IllegalStateException("Either called on base-class Key, or subclass did not override keyPrefix().");
		}
		
		// Stripping first keeps an already wrapped key from being wrapped twice.
		return keyString == null ? null : "[" + prefixContinuation + stripKeyWrapper(keyString, prefixContinuation) + "]";
	}
	
	protected abstract String getKeyPrefix();
	
	protected void copyFrom(Key other) {
		if ( other == null ) {
			mKey = null;
			mKeyTag = null;
			mKeyPromo = null;
			mAndroidID = null;
			mKeySignature = null;
			mValid = null;
			mActivated = null;
		}
		else {
			mKey = other.mKey;
			mKeyTag = other.mKeyTag;
			mKeyPromo = null;
			mAndroidID = other.mAndroidID;
			mKeySignature = other.mKeySignature;
			mValid = other.mValid;
			mActivated = other.mActivated;
		}
	}
	
	protected abstract boolean matchesKeyFormat(String keyString);
	public abstract KeyBuilder newBuilder();
	public abstract String parseKey(String keyString);
	public abstract KeyActivator newFormatter();
	public abstract Map getSignedFields();
	
	public String toBracketedString() {
		return wrapKey(mKey, getKeyPrefix());
	}
	
	public String getKey() {
		return mKey;
	}
	
	public String getKeyTag() {
		return mKeyTag;
	}
	
	public String getKeyPromo() {
		return mKeyPromo;
	}
	
	public String getAndroidID() {
		return mAndroidID;
	}
	
	public String getKeySignature() {
		return mKeySignature;
	}
	
	/**
	 * Builds the canonical text of the signed fields: the names are sorted, each is written as
	 * name:value, and the lines are joined by newlines with none at the end. For a QuantroXLKey
	 * the lines come out as android_id, promo, tag and then xl.
	 */
	public String getSignedString() {
		Map signedFields = getSignedFields();
		
		String[] fields = new String[signedFields.size()];
		Iterator fIter = signedFields.keySet().iterator();
		int count = 0;
		while ( fIter.hasNext() ) {
			fields[count++] = (String) fIter.next();
		}
		Arrays.sort(fields);
		
		// Now, return the sorted fields as field:value lines joined by newlines.
		StringBuilder builder = new StringBuilder();
		for ( int f = 0; f < fields.length; f++ ) {
			builder.append(fields[f]).append(":").append((String) signedFields.get(fields[f]));
			if ( f < fields.length-1 ) builder.append("\n");
		}
		
		return builder.toString();
	}
	
	public boolean isDeactivated() {
		
		return mActivated != null && mActivated == false;
		
	}
	
	public boolean isInvalid() {
		
		return mValid != null && mValid == false;
		
	}
	
	public boolean isActivated() {
		
		return mActivated != null && mActivated == true;
		
	}
	
	public boolean isValid() {
		
		return mValid != null && mValid == true;
		
	}
	

}
