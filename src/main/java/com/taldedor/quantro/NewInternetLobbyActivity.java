/*
 * Lets the player name an internet lobby and opens it on a background thread. refreshViews keeps
 * Create enabled only for a non-blank name and updates the count of characters left. createLobby
 * starts an InternetLobbyOpenerThread with the trimmed name, and joinLobby then starts
 * LobbyActivity as host and closes this screen. active is volatile, so writes made in onResume and
 * onPause are seen by other threads, and getWakeLock is synchronized, so callers on different
 * threads share one lock.
 */
package com.taldedor.quantro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.dialog.DialogManager;
import com.taldedor.quantro.feedback.ActionFeedback;
import com.taldedor.quantro.lobby.MutableInternetLobby;

import java.util.regex.Pattern;

/**
 * Creates an internet lobby: the player names it (as NewLobbyActivity), InternetLobbyOpenerThread
 * opens it on the lobby server, and the lobby room opens with this device as its host. Dialogs:
 * 0 opening, 1 it could not be opened, 2 reconnect to this device's lobby still open (a retry of
 * the lobby whose nonce the intent names).
 */
public class NewInternetLobbyActivity extends QuantroActivity implements View.OnClickListener {

	/**
	 * Nonce string of an earlier lobby; when present and parsable, createLobby passes it to the
	 * opener as a retry.
	 */
	public static final String INTENT_EXTRA_NONCE = "com.taldedor.quantro.NewInternetLobbyActivity.INTENT_EXTRA_NONCE";

	boolean feedbackEnabled;
	ActionFeedback feedback;
	int maxNameLength;
	/**
	 * Letters, digits, space and the marks ' ! ? . , _ - in any number, including none.
	 */
	Pattern namePattern = Pattern.compile("[A-Za-z0-9 '!?.,_-]*");
	TextView remainingText;
	/**
	 * With an empty prefix, the count reads as the number followed by the suffix string.
	 */
	String remainingPrefix = "";
	String remainingSuffix;
	DialogManager dialogManager;
	/**
	 * Volatile, so the value written in onResume or onPause is visible to any other thread that
	 * reads it.
	 */
	volatile boolean active;
	int openError;
	/**
	 * Put into the message of dialog 1.
	 */
	int openErrorCode;

	private EditText name;
	private View create;
	private PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 1);
		setContentView(R.layout.new_lobby);
		TextView title = (TextView) findViewById(R.id.new_lobby_title);
		title.setText(R.string.new_internet_lobby_title);
		title.setBackgroundColor(getResources().getColor(R.color.lobby_internet));
		dialogManager = new DialogManager(this);
		maxNameLength = getResources().getInteger(R.integer.new_lobby_max_name_length);
		remainingSuffix = getString(R.string.new_lobby_remaining_suffix);
		remainingText = (TextView) findViewById(R.id.new_lobby_remaining);
		name = (EditText) findViewById(R.id.new_lobby_name);
		name.setFilters(new InputFilter[] { new NewInternetLobbyInputFilter(this) });
		name.addTextChangedListener(new NewInternetLobbyTextWatcher(this));
		create = findViewById(R.id.new_lobby_create);
		create.setOnClickListener(this);
		findViewById(R.id.new_lobby_cancel).setOnClickListener(this);
		// Setting empty text and refreshing gives the starting state: Create is disabled and the
		// full count is left.
		name.setText("");
		refreshViews(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
		feedback = ((QuantroApplication) getApplicationContext()).getActionFeedback(this);
		feedbackEnabled = QuantroPreferences.getBackKeyFeedbackEnabled(this);
		dialogManager.revealDialogs();
	}

	@Override
	protected void onPause() {
		super.onPause();
		active = false;
		dialogManager.hideDialogs();
	}

	synchronized PowerManager.WakeLock getWakeLock() {
		// Created on the first call and reused after that; PARTIAL_WAKE_LOCK keeps the CPU running
		// while the screen may turn off.
		if (wakeLock == null)
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "quantro:new_internet_lobby");
		return wakeLock;
	}

	/**
	 * A lobby can be created once it has a name.
	 */
	void refreshViews(boolean all) {
		// The name is trimmed, so a name of only spaces leaves Create disabled.
		create.setEnabled(name.getText().toString().trim().length() > 0);
		if (all)
			remainingText.setText(remainingPrefix + (maxNameLength - name.length()) + remainingSuffix);
	}

	public void onClick(View v) {
		// Any other view registered here is the cancel button, which closes the screen.
		if (v == create)
			createLobby();
		else
			finish();
	}

	private InternetLobbyOpenerThread opener(Nonce retryNonce) {
		// The name is trimmed before it is passed on, and the player limit comes from resources.
		return new InternetLobbyOpenerThread(this, retryNonce, name.getText().toString().trim(), null, 0,
				getResources().getInteger(R.integer.new_lobby_max_players), null);
	}

	/**
	 * Opens a public lobby on the server, off this thread.
	 */
	void createLobby() {
		Nonce retry = null;
		try {
			String n = getIntent().getStringExtra(INTENT_EXTRA_NONCE);
			// A missing extra gives null, and a string that Nonce rejects is ignored, so in both
			// cases the lobby opens without a retry nonce.
			retry = n == null ? null : new Nonce(n);
		} catch (Exception e) {
		}
		opener(retry).start();
	}

	/**
	 * Opens the lobby again as a new one.
	 */
	void reconnect() {
		// Unlike createLobby, this ignores the intent's nonce.
		opener(null).start();
	}

	/**
	 * Enters the opened lobby's room as its host (called off the UI thread).
	 */
	void joinLobby(MutableInternetLobby lobby) {
		// The lobby object goes into the intent with its name and player limit, and finishing
		// afterwards keeps this screen off the back stack.
		startActivity(new Intent(this, LobbyActivity.class)
				.putExtra(LobbyActivity.INTENT_EXTRA_HOST, true)
				.putExtra(LobbyActivity.INTENT_EXTRA_INTERNET_LOBBY, lobby)
				.putExtra(LobbyActivity.INTENT_EXTRA_LOBBY_NAME, lobby.getLobbyName())
				.putExtra(LobbyActivity.INTENT_EXTRA_MAX_PLAYERS, lobby.getMaxPlayers()));
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		switch (id) {
		case 0:
			// The opening dialog has no buttons, only a cancel listener.
			return b.setMessage(R.string.new_internet_lobby_working).setOnCancelListener(new NewInternetLobbyCancelListener(this))
					.create();
		case 1:
			// The message includes openErrorCode, so that code must be set before the dialog is
			// first built; retry, cancel and exit each have their own listener.
			return b.setMessage(getString(R.string.new_internet_lobby_failed, openErrorCode))
					.setPositiveButton(R.string.lobby_dialog_retry, new NewInternetLobbyClickListener(this))
					.setNegativeButton(R.string.main_menu_dialog_cancel, new NewInternetLobbyClick1Listener(this))
					.setNeutralButton(R.string.new_lobby_dialog_exit, new NewInternetLobbyExitClickListener(this))
					.setOnCancelListener(new NewInternetLobbyCancel1Listener(this)).create();
		case 2:
			return b.setMessage(R.string.new_internet_lobby_reconnect)
					.setPositiveButton(R.string.main_menu_dialog_ok, new NewInternetLobbyClick2Listener(this))
					.setOnCancelListener(new NewInternetLobbyCancel2Listener(this)).create();
		default:
			// Unknown ids give no dialog.
			return null;
		}
	}
}
