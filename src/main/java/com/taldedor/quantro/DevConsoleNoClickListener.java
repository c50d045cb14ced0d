/*
 * Button handler for dialog 1 that shows a short "No" toast, using the developer console activity
 * as its Context, then dismisses dialog 1 through the dialog manager.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;
import android.widget.Toast;

class DevConsoleNoClickListener implements DialogInterface.OnClickListener {
	final DeveloperConsoleActivity activity;
	
	DevConsoleNoClickListener(DeveloperConsoleActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(activity, "No", Toast.LENGTH_SHORT).show();
		activity.dialogManager.dismissDialog(1);
	}
}
