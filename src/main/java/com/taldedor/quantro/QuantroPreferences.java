package com.taldedor.quantro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

/**
 * The app's settings, stored in the default shared preferences, and the
 * static helpers through which every part reads and writes them.
 */
public class QuantroPreferences {

	static final String PREFERENCE_FULL_SCREEN = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_FULL_SCREEN";
	static final String PREFERENCE_ANALYTICS = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_ANALYTICS";
	static final String PREFERENCE_CONTROLS_LAYOUT = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_CONTROLS_LAYOUT";
	static final String PREFERENCE_CONTROLS_OPTION = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_CONTROLS_OPTION";
	static final String PREFERENCE_LOBBY_SERVER = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_LOBBY_SERVER";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	/**
	 * Whether the user allows anonymous usage statistics.
	 */
	public static boolean analyticsEnabled(Context context) {
		return getBoolean(context, PREFERENCE_ANALYTICS, true);
	}

	/**
	 * The address of the internet lobby web server (lobbies, invitations, the server's version).
	 */
	public static String lobbyServer(Context context) {
		return prefs(context).getString(PREFERENCE_LOBBY_SERVER, "http://lobbies.example/game/lobby/");
	}

	public static void setLobbyServer(Context context, String url) {
		prefs(context).edit().putString(PREFERENCE_LOBBY_SERVER, url).commit();
	}

	/**
	 * Returns the control layout and option to their defaults.
	 */
	public static void resetControls(Context context) {
		prefs(context).edit().remove(PREFERENCE_CONTROLS_LAYOUT).remove(PREFERENCE_CONTROLS_OPTION).commit();
	}

	/*
	 * Per-activity settings.  Type 0 is a menu screen, type 1 a game screen and
	 * type 2 a dialog-styled screen; the Root variants are for the first screen
	 * of a task.  Menus and games follow the full-screen setting; dialog-styled
	 * screens keep the window of the screen below them.
	 */

	public static void applyForTypeZero(Activity activity) {
		applyFullScreen(activity);
	}

	public static void applyForTypeZeroRoot(Activity activity) {
		applyFullScreen(activity);
	}

	public static void applyForTypeOne(Activity activity) {
		applyFullScreen(activity);
	}

	public static void applyForTypeOneRoot(Activity activity) {
		applyFullScreen(activity);
	}

	public static void applyForTypeTwo(Activity activity) {
	}

	public static void applyForTypeTwoRoot(Activity activity) {
	}

	private static void applyFullScreen(Activity activity) {
		if (getBoolean(activity, PREFERENCE_FULL_SCREEN, false))
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
