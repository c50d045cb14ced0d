/*
 * Dialog 11's no-restart button: only dismisses dialog 11 through the activity's dialogManager,
 * leaving the app running.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 11: closes it without a restart.
 */
class XLSuccessNoRestartListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	XLSuccessNoRestartListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(11);
	}
}
