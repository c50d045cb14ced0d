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

	/*
	 * Challenge events, from the background services.
	 */

	public static void logReceivedChallengeMessage() {
		AnalyticsAgent.onEvent("received challenge message");
	}

	public static void logReceivedAcceptMessage() {
		AnalyticsAgent.onEvent("received accept message");
	}

	public static void logReceivedCommitMessage() {
		AnalyticsAgent.onEvent("received commit message");
	}

	public static void logChallengeSmsSent() {
		AnalyticsAgent.onEvent("challenge sms sent");
	}

	public static void logChallengeSmsFailed() {
		AnalyticsAgent.onEvent("challenge sms failed");
	}

	public static void logReceivedC2dmChallenge() {
		AnalyticsAgent.onEvent("received c2dm challenge");
	}

	public static void logReceivedC2dmRefresh() {
		AnalyticsAgent.onEvent("received c2dm refresh");
	}
}
