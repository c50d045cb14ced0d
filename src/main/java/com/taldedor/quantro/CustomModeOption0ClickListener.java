/*
 * Button handler that ignores which button was pressed and asks the custom game mode activity's
 * dialog manager to dismiss dialog 0.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class CustomModeOption0ClickListener implements DialogInterface.OnClickListener {
	final CustomGameModeActivity activity;
	
	CustomModeOption0ClickListener(CustomGameModeActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(0);
	}
}
