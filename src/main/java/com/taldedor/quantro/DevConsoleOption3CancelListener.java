/*
 * Cancel handler that, whenever its dialog is cancelled, asks the developer console's dialog
 * manager to dismiss dialog 3.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class DevConsoleOption3CancelListener implements DialogInterface.OnCancelListener {
	final DeveloperConsoleActivity activity;
	
	DevConsoleOption3CancelListener(DeveloperConsoleActivity act) {
		activity = act;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(3);
	}
}
