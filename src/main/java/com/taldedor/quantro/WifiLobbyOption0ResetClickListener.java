/*
 * Button handler for dialog 0 that dismisses it and clears pendingTarget without joining, the same
 * outcome as cancelling dialog 0.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class WifiLobbyOption0ResetClickListener implements DialogInterface.OnClickListener {
	final WifiLobbyManagerActivity activity;
	
	WifiLobbyOption0ResetClickListener(WifiLobbyManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Use the base dialog handler
		activity.dialogManager.dismissDialog(0);
		activity.pendingTarget = null;
	}	
}
