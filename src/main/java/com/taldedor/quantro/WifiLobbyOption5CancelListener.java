/*
 * Cancel handler for dialog 5: dismisses it and, when finishWhenDone is set, finishes the lobby
 * manager activity as well.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class WifiLobbyOption5CancelListener implements DialogInterface.OnCancelListener {
	final WifiLobbyManagerActivity activity;
	
	WifiLobbyOption5CancelListener(WifiLobbyManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Use the base dialog handler
		activity.dialogManager.dismissDialog(5);
		if(activity.finishWhenDone) {activity.finish();}
	}
}
