/*
 * Button handler that ignores which button was pressed and asks the developer console's dialog
 * manager to dismiss dialog 3.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class DevConsoleOption3ClickListener implements DialogInterface.OnClickListener {
	final DeveloperConsoleActivity activity;
	
	DevConsoleOption3ClickListener(DeveloperConsoleActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(3);
	}
}
