/*
 * Dialog 3's button: dismisses dialog 3 through the dialogManager, then calls the activity's
 * forgetXLKey.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 3: forgets the XL key.
 */
class XLForgetAltButtonListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	XLForgetAltButtonListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(3);
		activity.forgetXLKey();
	}
}
