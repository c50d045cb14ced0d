package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Listener for cancelling an Internet lobby error box.  Dismisses
 * dialog 1.
 * 
 *
 */
class NewInternetLobbyCancel1Listener implements DialogInterface.OnCancelListener {

	// =====		FIELDS			=========================================				[[

	final NewInternetLobbyActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	NewInternetLobbyCancel1Listener(NewInternetLobbyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the error box dismisses it in the same way a click does, and the activity
		// stays open.
		activity.dialogManager.dismissDialog(1);
	}

	// =====		END METHODS			=========================================				]]
}
