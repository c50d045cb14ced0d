/*
 * Button handler in NewInternetLobbyActivity. It plays press feedback when feedback is enabled,
 * then asks the activity to start creating the lobby again through createLobby.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Listener for a retry click during Lobby creation.
 * 
 *
 */
class NewInternetLobbyClickListener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final NewInternetLobbyActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	NewInternetLobbyClickListener(NewInternetLobbyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Feedback is optional, but createLobby below runs whether or not it is enabled.
		if (activity.feedbackEnabled)
			activity.feedback.onPress();
		
		activity.createLobby();
	}

	// =====		END METHODS			=========================================				]]
}
