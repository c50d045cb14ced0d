/*
 * Cancel handler for dialog 3: asks the lobby manager's dialog manager to dismiss it, then clears
 * pendingTarget.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class WifiLobbyOption3CancelListener implements DialogInterface.OnCancelListener {
	final WifiLobbyManagerActivity activity;
	
	WifiLobbyOption3CancelListener(WifiLobbyManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Use the base dialog handler
		activity.dialogManager.dismissDialog(3);
		activity.pendingTarget = null;
	}
}
