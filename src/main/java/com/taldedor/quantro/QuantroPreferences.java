package com.taldedor.quantro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.taldedor.quantro.content.Background;
import com.taldedor.quantro.dialog.DialogManager;
import com.taldedor.quantro.view.options.BackgroundOptionsHost;
import com.taldedor.quantro.view.options.BackgroundSelectionListener;
import com.taldedor.quantro.view.options.OptionAvailability;
import com.taldedor.quantro.view.options.OptionsScreen;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The preferences screen, and the static helpers through which every part
 * reads and writes the settings it shows (the default shared preferences) and
 * a few private ones.  The screen hosts the background options (dialog 1);
 * a premium background chosen without premium shows the premium dialog (0).
 */
public class QuantroPreferences extends PreferenceActivity
		implements BackgroundOptionsHost, Preference.OnPreferenceClickListener {

	static final String PREFERENCE_FULL_SCREEN = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_FULL_SCREEN";
	static final String PREFERENCE_ANALYTICS = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_ANALYTICS";
	static final String PREFERENCE_CONTROLS_LAYOUT = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_CONTROLS_LAYOUT";
	static final String PREFERENCE_CONTROLS_OPTION = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_CONTROLS_OPTION";
	static final String PREFERENCE_BACK_KEY_FEEDBACK = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_BACK_KEY_FEEDBACK";
	static final String PREFERENCE_STATS_RECORDING = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_STATS_RECORDING";
	static final String PREFERENCE_CHALLENGE_IMPORT = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_CHALLENGE_IMPORT";
	static final String PREFERENCE_CHALLENGE_REFRESH = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_CHALLENGE_REFRESH";
	static final String PREFERENCE_CHALLENGE_SMS = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_CHALLENGE_SMS";
	static final String PREFERENCE_BACKGROUND = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_BACKGROUND";
	static final String PREFERENCE_BACKGROUND_SHUFFLE = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_BACKGROUND_SHUFFLE";
	static final String PREFERENCE_BACKGROUND_SHUFFLE_SET = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_BACKGROUND_SHUFFLE_SET";
	static final String PREFERENCE_MP_TESTER_REQUESTED = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_MP_TESTER_REQUESTED";
	static final String PREFERENCE_MP_TESTER_NOTIFIED = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_MP_TESTER_NOTIFIED";
	private static final String PRIVATE_PREFERENCES = "com.taldedor.quantro.QuantroPreferences.PRIVATE";

	DialogManager dialogManager;

	/**
	 * The store items that the premium dialog offers (PremiumStoreActivity's
	 * numbering): premium content, with the premium backgrounds, and the XL key.
	 */
	int firstPremiumItem = 1;
	int secondPremiumItem = 0;

	private final ArrayList<BackgroundSelectionListener> listeners = new ArrayList<BackgroundSelectionListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		dialogManager = new DialogManager(this);
		findPreference(PREFERENCE_BACKGROUND).setOnPreferenceClickListener(this);
		showBackgroundSummary();
	}

	/**
	 * The background preference opens the background options.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		dialogManager.showDialog(1);
		return true;
	}

	private void showBackgroundSummary() {
		findPreference(PREFERENCE_BACKGROUND).setSummary(getBackgroundShuffle(this)
				? getString(R.string.prefs_background_shuffle) : getBackground(this).getName());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 0:
			return builder.setTitle(R.string.prefs_dialog_premium_title)
					.setMessage(R.string.prefs_dialog_premium_message)
					.setPositiveButton(R.string.prefs_dialog_store_first, new PrefsPremiumStoreFirstListener(this))
					.setNeutralButton(R.string.prefs_dialog_store_second, new PrefsPremiumStoreSecondListener(this))
					.setNegativeButton(R.string.prefs_dialog_cancel, new PrefsCancelButtonListener(this))
					.setOnCancelListener(new PrefsCancelOption0Listener(this))
					.create();
		case 1:
			listeners.clear();
			OptionsScreen screen = (OptionsScreen) getLayoutInflater().inflate(R.layout.options_screen, null);
			screen.setHost(this);
			return builder.setTitle(R.string.prefs_background_title)
					.setView(screen)
					.setPositiveButton(R.string.prefs_dialog_done, new PrefsDismissButtonListener(this))
					.setOnCancelListener(new PrefsCancelOption1Listener(this))
					.create();
		default:
			return null;
		}
	}

	/*
	 * BACKGROUND OPTIONS HOST
	 */

	@Override
	public void addListener(BackgroundSelectionListener listener) {
		listeners.add(listener);
	}

	/**
	 * Makes updated the background, unless it is locked.
	 */
	@Override
	public void updateOptionState(BackgroundSelectionListener listener, Background updated,
			boolean mustDeselectPrevious, OptionAvailability availability) {
		if (locked(availability))
			return;
		prefs(this).edit().putString(PREFERENCE_BACKGROUND, updated.toString()).commit();
		for (BackgroundSelectionListener l : listeners) {
			if (mustDeselectPrevious)
				l.clearSelection();
			l.selectBackground(updated);
		}
		showBackgroundSummary();
	}

	/**
	 * Puts updated in the shuffle, unless it is locked.
	 */
	@Override
	public void updateOption(BackgroundSelectionListener listener, Background updated, OptionAvailability availability) {
		if (!locked(availability))
			setInShuffle(updated, true);
	}

	@Override
	public void removeOption(BackgroundSelectionListener listener, Background removed, OptionAvailability availability) {
		setInShuffle(removed, false);
	}

	/**
	 * Turns shuffle mode over, or off where override; returns the new mode.
	 */
	@Override
	public boolean handleToggle(BackgroundSelectionListener listener, boolean override) {
		boolean shuffle = !override && !getBackgroundShuffle(this);
		putBoolean(this, PREFERENCE_BACKGROUND_SHUFFLE, shuffle);
		for (BackgroundSelectionListener l : listeners)
			l.setShuffle(shuffle);
		showBackgroundSummary();
		return shuffle;
	}

	private boolean locked(OptionAvailability availability) {
		if (availability != OptionAvailability.LOCKED_ENABLED)
			return false;
		dialogManager.showDialog(0);
		return true;
	}

	private void setInShuffle(Background background, boolean in) {
		StringBuilder set = new StringBuilder();
		for (Background b : Background.all())
			if (b.equals(background) ? in : isBackgroundInShuffle(this, b))
				set.append(b).append(',');
		prefs(this).edit().putString(PREFERENCE_BACKGROUND_SHUFFLE_SET, set.toString()).commit();
		for (BackgroundSelectionListener l : listeners)
			l.updateBackground(background, in);
	}

	/*
	 * STATIC HELPERS
	 */
	static final String PREFERENCE_LOBBY_SERVER = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_LOBBY_SERVER";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static SharedPreferences privatePrefs(Context context) {
		return context.getSharedPreferences(PRIVATE_PREFERENCES, Context.MODE_PRIVATE);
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
	 * Settings that the screen does not show.
	 */
	public static long getPrivateLong(Context context, String key) {
		return privatePrefs(context).getLong(key, 0);
	}

	public static void setPrivateLong(Context context, String key, long value) {
		privatePrefs(context).edit().putLong(key, value).commit();
	}

	public static String getPrivateString(Context context, String key) {
		return privatePrefs(context).getString(key, null);
	}

	public static void setPrivateString(Context context, String key, String value) {
		privatePrefs(context).edit().putString(key, value).commit();
	}

	/**
	 * Whether the user allows anonymous usage statistics.
	 */
	public static boolean analyticsEnabled(Context context) {
		return getBoolean(context, PREFERENCE_ANALYTICS, true);
	}

	/**
	 * The game controls' layout (0 the standard one) and option.
	 */
	public static int getControlsLayout(Context context) {
		return Integer.parseInt(prefs(context).getString(PREFERENCE_CONTROLS_LAYOUT, "0"));
	}

	public static int getControlsOption(Context context) {
		return Integer.parseInt(prefs(context).getString(PREFERENCE_CONTROLS_OPTION, "0"));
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

	/**
	 * Whether the back key gives feedback (a sound or vibration) when pressed.
	 */
	public static boolean getBackKeyFeedbackEnabled(Context context) {
		return getBoolean(context, PREFERENCE_BACK_KEY_FEEDBACK, true);
	}

	public static boolean isStatsRecordingEnabled(Context context) {
		return getBoolean(context, PREFERENCE_STATS_RECORDING, true);
	}

	public static boolean isChallengeImportEnabled(Context context) {
		return getBoolean(context, PREFERENCE_CHALLENGE_IMPORT, false);
	}

	public static boolean isBackgroundChallengeRefreshEnabled(Context context) {
		return getBoolean(context, PREFERENCE_CHALLENGE_REFRESH, true);
	}

	public static boolean isSmsChallengeReceiveEnabled(Context context) {
		return getBoolean(context, PREFERENCE_CHALLENGE_SMS, true);
	}

	/**
	 * Whether the user asked to become an MP tester, whose ticket is still to
	 * be redeemed, and whether they were told of the result.
	 */
	public static boolean isMpKeyRequested(Context context) {
		return getBoolean(context, PREFERENCE_MP_TESTER_REQUESTED, false);
	}

	public static void setMPTesterRequested(Context context, boolean requested) {
		putBoolean(context, PREFERENCE_MP_TESTER_REQUESTED, requested);
	}

	public static void setMPTesterNotified(Context context, boolean notified) {
		putBoolean(context, PREFERENCE_MP_TESTER_NOTIFIED, notified);
	}

	public static boolean shouldRedeemTickets(Context context) {
		return isMpKeyRequested(context);
	}

	/**
	 * The chosen background; in shuffle mode the game draws one of those in
	 * the shuffle instead.
	 */
	public static Background getBackground(Context context) {
		return Background.fromString(prefs(context).getString(PREFERENCE_BACKGROUND, "STANDARD:0"));
	}

	public static boolean getBackgroundShuffle(Context context) {
		return getBoolean(context, PREFERENCE_BACKGROUND_SHUFFLE, false);
	}

	/**
	 * Whether background is in the shuffle; at first the standard backgrounds are.
	 */
	public static boolean isBackgroundInShuffle(Context context, Background background) {
		String set = prefs(context).getString(PREFERENCE_BACKGROUND_SHUFFLE_SET, null);
		return set == null ? background.getTemplate() == Background.Template.STANDARD
				: Arrays.asList(set.split(",")).contains(background.toString());
	}

	/*
	 * The challenge server's address.
	 */

	public static final String PREFERENCE_CHALLENGE_SERVER_URL = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_CHALLENGE_SERVER_URL";

	public static String getChallengeServerURL(Context context) {
		return prefs(context).getString(PREFERENCE_CHALLENGE_SERVER_URL, context.getString(R.string.challenge_server_url));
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

	/*
	 * Keys: the key server's address.
	 */

	/**
	 * The key server's address (scheme, host and port); unset, each key's activator uses the
	 * address it names.
	 */
	static final String PREFERENCE_KEY_SERVER = "com.taldedor.quantro.QuantroPreferences.PREFERENCE_KEY_SERVER";

	public static String getKeyServer(Context context) {
		return prefs(context).getString(PREFERENCE_KEY_SERVER, null);
	}
}
