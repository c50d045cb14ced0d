package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Listener for an exit click during Lobby creation.  Finishes the activity.
 * 
 *
 */
class NewLobbyExitClickListener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final NewLobbyActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	NewLobbyExitClickListener(NewLobbyActivity activity) {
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
