/*
 * Dialog 2's button: dismisses dialog 2 through the dialogManager, then calls the activity's
 * forgetXLKey.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 2: forgets the XL key.
 */
class XLForgetSwappedButtonListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	XLForgetSwappedButtonListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(2);
		activity.forgetXLKey();
	}
}
