/*
 * Cancel handler for dialog 25: it dismisses id 25 through the activity's dialog manager and calls
 * nothing else on the activity.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 25: closes it.
 */
class MPExamineCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	MPExamineCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(25);
	}
}
