/*
 * Cancel handler for dialog 21: its only effect is to dismiss id 21 through the activity's dialog
 * manager, leaving forgetMPKey uncalled.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 21: cancelled, keeps the MP key.
 */
class MPForgetAltCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	MPForgetAltCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(21);
	}
}
