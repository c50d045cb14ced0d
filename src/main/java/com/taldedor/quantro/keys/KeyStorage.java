package com.taldedor.quantro.keys;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keys are kept in the app's private storage, one serialized key per file.
 */
public class KeyStorage {

	static final String XL_KEY_FILE = "xl_key";
	static final String MP_KEY_FILE = "mp_key";

	/**
	 * The stored XL key, or null if none is stored or it can't be read.
	 */
	public static QuantroXLKey loadXLKey(Context context) {
		return (QuantroXLKey) load(context, XL_KEY_FILE);
	}

	public static QuantroMPKey loadMPKey(Context context) {
		return (QuantroMPKey) load(context, MP_KEY_FILE);
	}

	/**
	 * Whether the key was written.
	 */
	public static boolean saveXLKey(Context context, QuantroXLKey key) {
		return save(context, XL_KEY_FILE, key);
	}

	public static boolean saveMPKey(Context context, QuantroMPKey key) {
		return save(context, MP_KEY_FILE, key);
	}

	public static void deleteXLKey(Context context) {
		context.deleteFile(XL_KEY_FILE);
	}

	public static void deleteMPKey(Context context) {
		context.deleteFile(MP_KEY_FILE);
	}

	private static Key load(Context context, String file) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(file));
			try {
				return (Key) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean save(Context context, String file, Key key) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(file, Context.MODE_PRIVATE));
			try {
				out.writeObject(key);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
