/*
 * Button handler for dialog 1 that dismisses it and clears pendingTarget without forgetting the
 * lobby, the same outcome as cancelling dialog 1.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class WifiLobbyOption1ResetClickListener implements DialogInterface.OnClickListener {
	final WifiLobbyManagerActivity activity;
	
	WifiLobbyOption1ResetClickListener(WifiLobbyManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Use the base dialog handler
		activity.dialogManager.dismissDialog(1);
		activity.pendingTarget = null;
	}	
}
