/*
 * Button handler that ignores which button was pressed and asks the developer console's dialog
 * manager to dismiss dialog 2.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class DevConsoleOption2ClickListener implements DialogInterface.OnClickListener {
	final DeveloperConsoleActivity activity;
	
	DevConsoleOption2ClickListener(DeveloperConsoleActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(2);
	}
}
