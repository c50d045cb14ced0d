/*
 * Cancel handler for dialog 1: dismisses it and clears pendingTarget, so the lobby the dialog
 * concerned is not forgotten.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class WifiLobbyOption1CancelListener implements DialogInterface.OnCancelListener {
	final WifiLobbyManagerActivity activity;
	
	WifiLobbyOption1CancelListener(WifiLobbyManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Use the base dialog handler
		activity.dialogManager.dismissDialog(1);
		activity.pendingTarget = null;
	}
	
}
