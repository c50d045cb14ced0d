package com.taldedor.quantro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldedor.quantro.dialog.DialogManager;
import com.taldedor.quantro.feedback.ActionFeedback;
import com.taldedor.quantro.main.LobbyService;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.regex.Pattern;

/**
 * Creates a WiFi lobby: the player names it (letters, digits, spaces and a little punctuation, up
 * to maxNameLength, with a count of what is left), and the lobby room opens hosting it. Dialog 0:
 * the lobby's ports can't be opened on this device (retry or leave).
 */
public class NewLobbyActivity extends QuantroActivity implements View.OnClickListener {

	boolean feedbackEnabled;
	ActionFeedback feedback;
	int maxNameLength;
	Pattern namePattern = Pattern.compile("[A-Za-z0-9 '!?.,_-]*");
	TextView remainingText;
	String remainingPrefix = "";
	String remainingSuffix;

	private DialogManager dialogManager;
	private EditText name;
	private View create;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 1);
		setContentView(R.layout.new_lobby);
		dialogManager = new DialogManager(this);
		maxNameLength = getResources().getInteger(R.integer.new_lobby_max_name_length);
		remainingSuffix = getString(R.string.new_lobby_remaining_suffix);
		remainingText = (TextView) findViewById(R.id.new_lobby_remaining);
		name = (EditText) findViewById(R.id.new_lobby_name);
		name.setFilters(new InputFilter[] { new NewLobbyInputFilter(this) });
		name.addTextChangedListener(new NewLobbyTextWatcher(this));
		create = findViewById(R.id.new_lobby_create);
		create.setOnClickListener(this);
		findViewById(R.id.new_lobby_cancel).setOnClickListener(this);
		name.setText("");
		refreshViews(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		feedback = ((QuantroApplication) getApplicationContext()).getActionFeedback(this);
		feedbackEnabled = QuantroPreferences.getBackKeyFeedbackEnabled(this);
		dialogManager.revealDialogs();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dialogManager.hideDialogs();
	}

	/**
	 * A lobby can be created once it has a name.
	 */
	void refreshViews(boolean all) {
		create.setEnabled(name.getText().toString().trim().length() > 0);
		if (all)
			remainingText.setText(remainingPrefix + (maxNameLength - name.length()) + remainingSuffix);
	}

	public void onClick(View v) {
		if (v == create)
			createLobby();
		else
			finish();
	}

	/**
	 * Opens the lobby room as the lobby's host, where this device has the lobby's ports free.
	 */
	void createLobby() {
		dialogManager.dismissDialog(0);
		try {
			new ServerSocket(LobbyService.LOBBY_PORT).close();
			new DatagramSocket(LobbyService.SCAN_PORT).close();
		} catch (Exception e) {
			dialogManager.showDialog(0);
			return;
		}
		startActivity(new Intent(this, LobbyActivity.class)
				.putExtra(LobbyActivity.INTENT_EXTRA_HOST, true)
				.putExtra(LobbyActivity.INTENT_EXTRA_LOBBY_NAME, name.getText().toString().trim())
				.putExtra(LobbyActivity.INTENT_EXTRA_MAX_PLAYERS, getResources().getInteger(R.integer.new_lobby_max_players)));
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 0)
			return null;
		return new AlertDialog.Builder(this).setTitle(R.string.new_lobby_dialog_failed_title)
				.setMessage(R.string.new_lobby_dialog_failed_message)
				.setPositiveButton(R.string.lobby_dialog_retry, new NewLobbyRetryClickListener(this))
				.setNegativeButton(R.string.new_lobby_dialog_exit, new NewLobbyExitClickListener(this))
				.setCancelable(false).create();
	}
}
