/*
 * Dismiss handler that reports dialog 2's closing to the developer console's dialog manager
 * through onDialogDismissed, rather than requesting a dismissal itself.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class DevConsoleDismissListener implements DialogInterface.OnDismissListener {
	final DeveloperConsoleActivity activity;
	
	DevConsoleDismissListener(DeveloperConsoleActivity act) {
		activity = act;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.dialogManager.onDialogDismissed(2);
	}
}
