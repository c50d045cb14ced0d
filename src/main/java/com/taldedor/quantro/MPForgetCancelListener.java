/*
 * Cancel handler for dialog 19: its only effect is to dismiss id 19 through the activity's dialog
 * manager, leaving forgetMPKey uncalled.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 19: cancelled, keeps the MP key.
 */
class MPForgetCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	MPForgetCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(19);
	}
}
