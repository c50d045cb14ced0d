/*
 * Cancel handler that, whenever its dialog is cancelled, asks the developer console's dialog
 * manager to dismiss dialog 0.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class DevConsoleOption0CancelListener implements DialogInterface.OnCancelListener {
	final DeveloperConsoleActivity activity;
	
	DevConsoleOption0CancelListener(DeveloperConsoleActivity act) {
		activity = act;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(0);
	}
}
