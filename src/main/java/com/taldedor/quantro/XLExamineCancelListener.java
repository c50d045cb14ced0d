/*
 * Runs when dialog 6 is cancelled by back or an outside tap, dismissing it through the activity's
 * dialogManager.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 6: closes it.
 */
class XLExamineCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	XLExamineCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(6);
	}
}
