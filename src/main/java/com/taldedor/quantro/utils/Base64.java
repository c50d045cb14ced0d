package com.taldedor.quantro.utils;

import java.io.IOException;

/**
 * Base64 decoding, standard or (option URL_SAFE) with the URL-safe alphabet.
 */
public class Base64 {

	public static final int URL_SAFE = 16;

	/**
	 * Throws IOException when the text is not Base64.
	 */
	public static byte[] decode(String text, int options) throws IOException {
		try {
			return ((options & URL_SAFE) != 0 ? java.util.Base64.getUrlDecoder() : java.util.Base64.getDecoder())
					.decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
