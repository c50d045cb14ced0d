/*
 * Dialog 6's cancel button: asks the activity's dialogManager to dismiss dialog 6 and does nothing
 * else.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 6: closes it.
 */
class XLExamineCancelButtonListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	XLExamineCancelButtonListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(6);
	}
}
