/*
 * When its dialog is cancelled, asks the custom game mode activity's dialog manager to dismiss
 * dialog id 3.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class CustomGameModeCancelListener implements DialogInterface.OnCancelListener {
	
	final CustomGameModeActivity activity;
	
	CustomGameModeCancelListener(CustomGameModeActivity a) { activity = a; }

	@Override
	public void onCancel(DialogInterface dialog) {
		
		activity.dialogManager.dismissDialog(3);
		
	}

}
