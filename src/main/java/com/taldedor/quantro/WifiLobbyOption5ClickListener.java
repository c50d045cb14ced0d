/*
 * Button handler for dialog 5 with the same effect as cancelling it: dismiss dialog 5, then finish
 * the activity if finishWhenDone is set.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class WifiLobbyOption5ClickListener implements DialogInterface.OnClickListener {
	final WifiLobbyManagerActivity activity;
	
	WifiLobbyOption5ClickListener(WifiLobbyManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Use the base dialog handler
		activity.dialogManager.dismissDialog(5);
		if(activity.finishWhenDone) {activity.finish();}
	}
}
