package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Listener for the 'cancel' event of the lobby reconnection dialog.
 * Dismisses it and reconnects.
 * 
 *
 */
class NewInternetLobbyCancel2Listener implements DialogInterface.OnCancelListener {

	// =====		FIELDS			=========================================				[[

	final NewInternetLobbyActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	NewInternetLobbyCancel2Listener(NewInternetLobbyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Dismissed before reconnect, so a new attempt does not start with this dialog still
		// shown.
		activity.dialogManager.dismissDialog(2);
		// Cancelling also reconnects, so this dialog always leads to a retry.
		activity.reconnect();
	}
	
	// =====		END METHODS			=========================================				]]
}
