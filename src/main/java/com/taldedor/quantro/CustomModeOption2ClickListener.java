/*
 * Button handler that ignores which button was pressed and asks the custom game mode activity's
 * dialog manager to dismiss dialog 2.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class CustomModeOption2ClickListener implements DialogInterface.OnClickListener {
	final CustomGameModeActivity activity;
	
	CustomModeOption2ClickListener(CustomGameModeActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(2);
	}
}
