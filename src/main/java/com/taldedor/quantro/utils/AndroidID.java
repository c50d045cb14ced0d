package com.taldedor.quantro.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's Android ID, which keys are tied to.
 */
public class AndroidID {

	public static String get(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
