/*
 * Cancel handler for dialog 29: when the dialog is cancelled, it asks the owning activity's dialog
 * manager to dismiss id 29.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 29: closes it.
 */
class MPSuccessCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	MPSuccessCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(29);
	}
}
