/*
 * Dialog 1's cancel button: only dismisses dialog 1 through the activity's dialogManager; the key
 * is left untouched.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 1: keeps the XL key.
 */
class XLForgetCancelButtonListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	XLForgetCancelButtonListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(1);
	}
}
