/*
 * Confirm handler for dialog 0: dismisses it, joins the lobby in pendingTarget, then clears that
 * field.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class WifiLobbyOption0ClickListener implements DialogInterface.OnClickListener {
	final WifiLobbyManagerActivity activity;
	
	WifiLobbyOption0ClickListener(WifiLobbyManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Use the base dialog handler
		activity.dialogManager.dismissDialog(0);
		// joinLobby reads pendingTarget, so this call has to come before the field is cleared on
		// the next line.
		activity.joinLobby(activity.pendingTarget);
		activity.pendingTarget = null;
	}
	
}
