package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Finishes the activity when a dialog is cancelled.
 * 
 *
 */
class NewInternetLobbyCancelListener implements DialogInterface.OnCancelListener {

	// =====		FIELDS			=========================================				[[

	final NewInternetLobbyActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	NewInternetLobbyCancelListener(NewInternetLobbyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling any dialog using this listener ends lobby creation without dismissing through
		// the manager.
		activity.finish();
	}

	// =====		END METHODS			=========================================				]]
}
