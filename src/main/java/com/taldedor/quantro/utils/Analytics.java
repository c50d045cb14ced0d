/*
 * Forwards usage statistics to AnalyticsAgent through static methods and keeps no state of its
 * own. Sessions are labelled by the simple class name of the Context passed in. Each log method
 * sends one fixed event name, except the billing one, which appends its boolean. Callers must pair
 * startSession and stopSession themselves, since nothing here tracks whether a session is open.
 */
package com.taldedor.quantro.utils;

import android.content.Context;

import com.taldedor.analytics.AnalyticsAgent;

/**
 * Usage statistics: sessions and events are handed to the analytics agent.
 */
public class Analytics {

	public static void startSession(Context context) {
		// The label is the context's runtime class name, not the instance, so two contexts of the
		// same class give the same session label.
		AnalyticsAgent.onStartSession(context.getClass().getSimpleName());
	}

	public static void stopSession(Context context) {
		AnalyticsAgent.onEndSession(context.getClass().getSimpleName());
	}

	/*
	 * Challenge events, from the background services.
	 */

	public static void logReceivedChallengeMessage() {
		// Challenge events use lowercase names with spaces, unlike the camel-case key manager
		// events below; each string is sent exactly as written.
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

	/*
	 * Key manager events: whether in-app billing is supported, and each result of a key request.
	 */

	public static void logBillingSupported(boolean supported) {
		// The flag becomes part of the name, for example "BillingSupported true", so the two
		// outcomes arrive as two separate event names.
		AnalyticsAgent.onEvent("BillingSupported " + supported);
	}

	/**
	 * The nine XLReactivation methods differ only in their event string, with one name for each
	 * result of an XL key reactivation request.
	 */
	public static void logXLReactivationSuccess() {
		AnalyticsAgent.onEvent("XLReactivationSuccess");
	}

	public static void logXLReactivationNoServer() {
		AnalyticsAgent.onEvent("XLReactivationNoServer");
	}

	public static void logXLReactivationInvalid() {
		AnalyticsAgent.onEvent("XLReactivationInvalid");
	}

	public static void logXLReactivationError() {
		AnalyticsAgent.onEvent("XLReactivationError");
	}

	public static void logXLReactivationFailure() {
		AnalyticsAgent.onEvent("XLReactivationFailure");
	}

	public static void logXLReactivationRefused() {
		AnalyticsAgent.onEvent("XLReactivationRefused");
	}

	public static void logXLReactivationLimitReached() {
		AnalyticsAgent.onEvent("XLReactivationLimitReached");
	}

	public static void logXLReactivationStoringFailed() {
		AnalyticsAgent.onEvent("XLReactivationStoringFailed");
	}

	public static void logXLReactivationTransactionFailed() {
		AnalyticsAgent.onEvent("XLReactivationTransactionFailed");
	}

	/**
	 * The nine XLPurchase methods mirror the reactivation outcomes one for one, under the
	 * XLPurchase prefix, for results of a purchase request.
	 */
	public static void logXLPurchaseSuccess() {
		AnalyticsAgent.onEvent("XLPurchaseSuccess");
	}

	public static void logXLPurchaseNoServer() {
		AnalyticsAgent.onEvent("XLPurchaseNoServer");
	}

	public static void logXLPurchaseInvalid() {
		AnalyticsAgent.onEvent("XLPurchaseInvalid");
	}

	public static void logXLPurchaseError() {
		AnalyticsAgent.onEvent("XLPurchaseError");
	}

	public static void logXLPurchaseFailure() {
		AnalyticsAgent.onEvent("XLPurchaseFailure");
	}

	public static void logXLPurchaseRefused() {
		AnalyticsAgent.onEvent("XLPurchaseRefused");
	}

	public static void logXLPurchaseLimitReached() {
		AnalyticsAgent.onEvent("XLPurchaseLimitReached");
	}

	public static void logXLPurchaseStoringFailed() {
		AnalyticsAgent.onEvent("XLPurchaseStoringFailed");
	}

	public static void logXLPurchaseTransactionFailed() {
		AnalyticsAgent.onEvent("XLPurchaseTransactionFailed");
	}

	/**
	 * The MPReactivation methods repeat the same nine outcomes for the multiplayer unlock key.
	 */
	public static void logMPReactivationSuccess() {
		AnalyticsAgent.onEvent("MPReactivationSuccess");
	}

	public static void logMPReactivationNoServer() {
		AnalyticsAgent.onEvent("MPReactivationNoServer");
	}

	public static void logMPReactivationInvalid() {
		AnalyticsAgent.onEvent("MPReactivationInvalid");
	}

	public static void logMPReactivationError() {
		AnalyticsAgent.onEvent("MPReactivationError");
	}

	public static void logMPReactivationFailure() {
		AnalyticsAgent.onEvent("MPReactivationFailure");
	}

	public static void logMPReactivationRefused() {
		AnalyticsAgent.onEvent("MPReactivationRefused");
	}

	public static void logMPReactivationLimitReached() {
		AnalyticsAgent.onEvent("MPReactivationLimitReached");
	}

	public static void logMPReactivationStoringFailed() {
		AnalyticsAgent.onEvent("MPReactivationStoringFailed");
	}

	public static void logMPReactivationTransactionFailed() {
		AnalyticsAgent.onEvent("MPReactivationTransactionFailed");
	}
}
