/*
 * Cancel handler that dismisses dialog 1 through the custom game mode activity's dialog manager,
 * the same call the dialog-1 button handler makes.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class CustomModeOption1CancelListener implements DialogInterface.OnCancelListener {
	final CustomGameModeActivity activity;
	
	CustomModeOption1CancelListener(CustomGameModeActivity act) {
		activity = act;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(1);
	}
}
