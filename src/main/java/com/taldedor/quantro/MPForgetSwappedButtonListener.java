/*
 * Click handler for dialog 20's forgetting button: it dismisses id 20 through the activity's
 * dialog manager first, then calls the activity's forgetMPKey.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 20: forgets the MP key.
 */
class MPForgetSwappedButtonListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPForgetSwappedButtonListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(20);
		activity.forgetMPKey();
	}
}
