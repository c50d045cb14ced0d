/*
 * Runs when dialog 3 is cancelled and only dismisses it through the activity's dialogManager;
 * forgetXLKey is never called.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 3: cancelled, keeps the XL key.
 */
class XLForgetAltCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	XLForgetAltCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(3);
	}
}
