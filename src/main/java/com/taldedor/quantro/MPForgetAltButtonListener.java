/*
 * Click handler for dialog 21's forgetting button: it dismisses id 21 through the activity's
 * dialog manager first, then calls the activity's forgetMPKey.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 21: forgets the MP key.
 */
class MPForgetAltButtonListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPForgetAltButtonListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(21);
		activity.forgetMPKey();
	}
}
