/*
 * Cancel handler for dialog 36: when the dialog is cancelled, it asks the owning activity's dialog
 * manager to dismiss id 36, nothing more.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 36 (multiplayer unsupported): closes it.
 */
class MPUnsupportedCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	MPUnsupportedCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(36);
	}
}
