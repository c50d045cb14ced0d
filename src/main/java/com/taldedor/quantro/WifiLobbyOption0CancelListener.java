/*
 * Cancel handler for dialog 0: dismisses it and clears pendingTarget, dropping the lobby the
 * dialog concerned without joining it.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class WifiLobbyOption0CancelListener implements DialogInterface.OnCancelListener {
	final WifiLobbyManagerActivity activity;
	
	WifiLobbyOption0CancelListener(WifiLobbyManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Use the base dialog handler
		activity.dialogManager.dismissDialog(0);
		activity.pendingTarget = null;
	}
	
}
