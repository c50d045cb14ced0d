/*
 * Dialog 2's cancel button: only dismisses dialog 2 through the activity's dialogManager;
 * forgetXLKey is never called.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 2: keeps the XL key.
 */
class XLForgetSwappedCancelButtonListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	XLForgetSwappedCancelButtonListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(2);
	}
}
