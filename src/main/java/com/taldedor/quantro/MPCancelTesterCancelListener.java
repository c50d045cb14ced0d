/*
 * Cancel handler for dialog 24: its only effect is to dismiss id 24 through the activity's dialog
 * manager, so cancelTesterRequest is never called here.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 24: cancelled, keeps the tester request.
 */
class MPCancelTesterCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	MPCancelTesterCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(24);
	}
}
