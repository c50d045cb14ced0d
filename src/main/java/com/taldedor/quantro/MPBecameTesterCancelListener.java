/*
 * Cancel handler for dialog 23: when the dialog is cancelled, it asks the owning activity's dialog
 * manager to dismiss id 23.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 23: closes it.
 */
class MPBecameTesterCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	MPBecameTesterCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(23);
	}
}
