/*
 * Click listener that dismisses dialog 5 of the manual key activation screen, ignoring which
 * button was pressed.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class ManualKeySkipListener implements DialogInterface.OnClickListener {
	final ManualKeyActivationActivity activity;
	
	ManualKeySkipListener(ManualKeyActivationActivity a) {
		activity = a;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(5);
	}
	
}
