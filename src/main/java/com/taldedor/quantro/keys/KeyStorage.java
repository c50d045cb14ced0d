package com.taldedor.quantro.keys;

import android.content.Context;

import java.io.ObjectInputStream;

/**
 * Keys are kept in the app's private storage, one serialized key per file.
 */
public class KeyStorage {

	static final String XL_KEY_FILE = "xl_key";

	/**
	 * The stored XL key, or null if none is stored or it can't be read.
	 */
	public static QuantroXLKey loadXLKey(Context context) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(XL_KEY_FILE));
			try {
				return (QuantroXLKey) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
