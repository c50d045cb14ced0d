/*
 * Dialog 1's button: dismisses dialog 1 through the dialogManager, then calls the activity's
 * forgetXLKey.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 1: forgets the XL key.
 */
class XLForgetButtonListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	XLForgetButtonListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(1);
		activity.forgetXLKey();
	}
}
