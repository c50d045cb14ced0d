package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Listener for an acknowledge click in the lobby reconnection 
 * dialog.  Dismisses it and reconnects.
 * 
 *
 */
class NewInternetLobbyClick2Listener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final NewInternetLobbyActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	NewInternetLobbyClick2Listener(NewInternetLobbyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissed before reconnect, so a new attempt does not start with this dialog still
		// shown.
		activity.dialogManager.dismissDialog(2);
		// Any button leads to a reconnection attempt.
		activity.reconnect();
	}

	// =====		END METHODS			=========================================				]]
}
