/*
 * Runs when dialog 1 is cancelled and only dismisses it through the activity's dialogManager;
 * forgetXLKey is never called.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 1: cancelled, keeps the XL key.
 */
class XLForgetCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	XLForgetCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(1);
	}
}
