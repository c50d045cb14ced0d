package com.taldedor.quantro.keys;

/**
 * Whether a stored key still stands: it has a code and the key server's signature, and the
 * server has not found it invalid or deactivated it.
 */
public class KeyValidator {

	/**
	 * requireActivated: the server must also have reported the key activated.
	 */
	public static boolean isValid(Key key, boolean requireActivated) {
		if (key == null || key.getKey() == null || key.getKeySignature() == null
				|| key.isInvalid() || key.isDeactivated())
			return false;
		return !requireActivated || key.isActivated();
	}
}
