/*
 * Click handler for dialog 22's accepting button: it dismisses id 22 through the activity's dialog
 * manager first, then calls the activity's becomeTester.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 22: asks for a multiplayer tester key.
 */
class MPBecomeTesterYesListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPBecomeTesterYesListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(22);
		activity.becomeTester();
	}
}
