/*
 * Click handler for dialog 21's cancel button: it dismisses id 21 through the activity's dialog
 * manager and never calls forgetMPKey.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 21: keeps the MP key.
 */
class MPForgetAltCancelButtonListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPForgetAltCancelButtonListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(21);
	}
}
