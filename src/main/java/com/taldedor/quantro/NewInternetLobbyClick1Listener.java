package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Listener for a click within an Internet lobby error box.  Dismisses
 * dialog 1.
 * 
 *
 */
class NewInternetLobbyClick1Listener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final NewInternetLobbyActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	NewInternetLobbyClick1Listener(NewInternetLobbyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismisses only the error box. The activity stays open so the user can retry or exit.
		activity.dialogManager.dismissDialog(1);
	}

	// =====		END METHODS			=========================================				]]
}
