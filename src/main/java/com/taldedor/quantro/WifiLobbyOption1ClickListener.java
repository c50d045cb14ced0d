/*
 * Confirm handler for dialog 1: dismisses it, forgets the lobby in pendingTarget, then clears that
 * field.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class WifiLobbyOption1ClickListener implements DialogInterface.OnClickListener {
	final WifiLobbyManagerActivity activity;
	
	WifiLobbyOption1ClickListener(WifiLobbyManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Use the base dialog handler
		activity.dialogManager.dismissDialog(1);
		// forgetLobby reads pendingTarget, so this call has to come before the field is cleared on
		// the next line.
		activity.forgetLobby(activity.pendingTarget);
		activity.pendingTarget = null;
	}
	
}
