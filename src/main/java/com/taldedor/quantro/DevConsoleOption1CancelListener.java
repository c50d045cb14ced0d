/*
 * Cancel handler that, whenever its dialog is cancelled, asks the developer console's dialog
 * manager to dismiss dialog 1.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class DevConsoleOption1CancelListener implements DialogInterface.OnCancelListener {
	final DeveloperConsoleActivity activity;
	
	DevConsoleOption1CancelListener(DeveloperConsoleActivity act) {
		activity = act;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(1);
	}
}
