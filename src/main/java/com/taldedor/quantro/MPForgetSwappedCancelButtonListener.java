/*
 * Click handler for dialog 20's cancel button: it dismisses id 20 through the activity's dialog
 * manager and never calls the activity's forgetMPKey.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 20: keeps the MP key.
 */
class MPForgetSwappedCancelButtonListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPForgetSwappedCancelButtonListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(20);
	}
}
