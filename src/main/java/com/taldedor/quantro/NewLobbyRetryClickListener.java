/*
 * Retry button handler for NewLobbyActivity. It plays press feedback when enabled, then asks the
 * activity to try creating the lobby again through createLobby.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Listener for the 'retry' click in Lobby creation.
 * 
 *
 */
class NewLobbyRetryClickListener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final NewLobbyActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	NewLobbyRetryClickListener(NewLobbyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Feedback runs only if feedbackEnabled is true, and the retry below happens in every
		// case.
		if (activity.feedbackEnabled)
			activity.feedback.onPress();
		
		activity.createLobby();
	}

	// =====		END METHODS			=========================================				]]
}
