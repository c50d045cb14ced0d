/*
 * Button handler that resets the custom game mode activity's settings first, and only then
 * dismisses dialog 2 through its dialog manager.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class CustomModeResetClickListener implements DialogInterface.OnClickListener {
	final CustomGameModeActivity activity;
	
	CustomModeResetClickListener(CustomGameModeActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.resetSettings();
		activity.dialogManager.dismissDialog(2);
	}
}
