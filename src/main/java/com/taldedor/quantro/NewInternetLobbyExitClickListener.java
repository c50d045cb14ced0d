package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Listener for an exit click in a dialog displayed when creating
 * Internet lobbies.  Finishes the activity.
 * 
 *
 */
class NewInternetLobbyExitClickListener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final NewInternetLobbyActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	NewInternetLobbyExitClickListener(NewInternetLobbyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Back feedback plays only when enabled.
		if (activity.feedbackEnabled) {
			activity.feedback.backButtonPressed();
		}
		// The activity finishes either way, so this button always leaves lobby creation.
		activity.finish();
	}
	
	// =====		END METHODS			=========================================				]]
}
