package com.taldedor.analytics;

import android.util.Log;

/**
 * Stand-in for the analytics service, which can't be had here: it logs the
 * sessions and events it is handed and sends nothing anywhere.
 */
public class AnalyticsAgent {

	private static final String TAG = "AnalyticsAgent";

	public static void onStartSession(String name) {
		Log.i(TAG, "session start: " + name);
	}

	public static void onEndSession(String name) {
		Log.i(TAG, "session end: " + name);
	}

	public static void onEvent(String name) {
		Log.i(TAG, "event: " + name);
	}
}
