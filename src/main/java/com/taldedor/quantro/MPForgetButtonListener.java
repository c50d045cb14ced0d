/*
 * Click handler for dialog 19's forgetting button: it dismisses id 19 through the activity's
 * dialog manager first, then calls the activity's forgetMPKey.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 19: forgets the MP key.
 */
class MPForgetButtonListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPForgetButtonListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(19);
		activity.forgetMPKey();
	}
}
