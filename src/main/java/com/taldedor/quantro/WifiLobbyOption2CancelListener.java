/*
 * Cancel handler for dialog 2: dismisses it, drops retryTarget without retrying, and finishes the
 * lobby manager activity when finishWhenDone is set.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class WifiLobbyOption2CancelListener implements DialogInterface.OnCancelListener {
	final WifiLobbyManagerActivity activity;
	
	WifiLobbyOption2CancelListener(WifiLobbyManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Use the base dialog handler
		activity.dialogManager.dismissDialog(2);
		activity.retryTarget = null;
		if(activity.finishWhenDone) {activity.finish();}
	}
	
}
