/*
 * Retry handler for dialog 2: it joins retryTarget first, while that field is still set, then
 * dismisses the dialog, clears retryTarget and finishes the activity if finishWhenDone is set.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class WifiLobbyOption2RetryClickListener implements DialogInterface.OnClickListener {
	final WifiLobbyManagerActivity activity;
	
	WifiLobbyOption2RetryClickListener(WifiLobbyManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Use the base dialog handler
		activity.joinLobby(activity.retryTarget);
		activity.dialogManager.dismissDialog(2);
		activity.retryTarget = null;
		if(activity.finishWhenDone) {activity.finish();}
	}
}
