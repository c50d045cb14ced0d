/*
 * Click handler for dialog 19's cancel button: it dismisses id 19 through the activity's dialog
 * manager and never calls forgetMPKey.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 19: keeps the MP key.
 */
class MPForgetCancelButtonListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPForgetCancelButtonListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(19);
	}
}
