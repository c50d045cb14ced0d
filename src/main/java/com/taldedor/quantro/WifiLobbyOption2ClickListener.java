/*
 * Button handler for dialog 2 that acts exactly like cancelling it: dismiss the dialog, clear
 * retryTarget without retrying, and finish the activity if finishWhenDone is set.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class WifiLobbyOption2ClickListener implements DialogInterface.OnClickListener {
	final WifiLobbyManagerActivity activity;
	
	WifiLobbyOption2ClickListener(WifiLobbyManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Use the base dialog handler
		activity.dialogManager.dismissDialog(2);
		activity.retryTarget = null;
		if(activity.finishWhenDone) {activity.finish();}
	}
	
}
