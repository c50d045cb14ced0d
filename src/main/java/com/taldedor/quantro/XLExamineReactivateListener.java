/*
 * Dialog 6's button: dismisses dialog 6 first, then calls the activity's reactivateXLKey, which
 * leaves the dialog closed before reactivation begins.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 6: reactivates the XL key.
 */
class XLExamineReactivateListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	XLExamineReactivateListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(6);
		activity.reactivateXLKey();
	}
}
