/*
 * Cancel handler for dialog 20: its only effect is to dismiss id 20 through the activity's dialog
 * manager, leaving forgetMPKey uncalled.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 20: cancelled, keeps the MP key.
 */
class MPForgetSwappedCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	MPForgetSwappedCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(20);
	}
}
