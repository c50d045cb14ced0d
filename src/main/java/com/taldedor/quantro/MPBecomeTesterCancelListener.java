/*
 * Cancel handler for dialog 22: its only effect is to dismiss id 22 through the activity's dialog
 * manager, so becomeTester is never called.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 22: cancelled, asks for nothing.
 */
class MPBecomeTesterCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	MPBecomeTesterCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(22);
	}
}
