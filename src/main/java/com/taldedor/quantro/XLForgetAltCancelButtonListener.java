/*
 * Dialog 3's cancel button: only dismisses dialog 3 through the activity's dialogManager; the key
 * is left untouched.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 3: keeps the XL key.
 */
class XLForgetAltCancelButtonListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	XLForgetAltCancelButtonListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(3);
	}
}
