/*
 * Runs when dialog 11 is cancelled and only dismisses it through the activity's dialogManager, so
 * the app is not relaunched.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 11: closes it without a restart.
 */
class XLSuccessCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	XLSuccessCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(11);
	}
}
