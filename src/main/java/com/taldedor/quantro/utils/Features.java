package com.taldedor.quantro.utils;

/**
 * What this build of the app offers for free.
 */
public class Features {

	/**
	 * Multiplayer needs the multiplayer unlock or premium in this build.
	 */
	public static boolean isMultiplayerFree() {
		return false;
	}
}
