package com.taldedor.quantro.utils;

import android.content.Context;

import com.taldedor.analytics.AnalyticsAgent;

/**
 * Usage statistics: sessions and events are handed to the analytics agent.
 */
public class Analytics {

	public static void startSession(Context context) {
		AnalyticsAgent.onStartSession(context.getClass().getSimpleName());
	}

	public static void stopSession(Context context) {
		AnalyticsAgent.onEndSession(context.getClass().getSimpleName());
	}
}
