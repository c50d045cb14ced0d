/*
 * Button handler for dialog 3 that, whichever button is pressed, dismisses it and clears
 * pendingTarget, matching the dialog-3 cancel handler.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class WifiLobbyOption3ClickListener implements DialogInterface.OnClickListener {
	final WifiLobbyManagerActivity activity;
	
	WifiLobbyOption3ClickListener(WifiLobbyManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Use the base dialog handler
		activity.dialogManager.dismissDialog(3);
		activity.pendingTarget = null;
	}
}
