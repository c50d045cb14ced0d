/*
 * Runs when dialog 2 is cancelled and only dismisses it through the activity's dialogManager; the
 * key is left untouched.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 2: cancelled, keeps the XL key.
 */
class XLForgetSwappedCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	XLForgetSwappedCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(2);
	}
}
