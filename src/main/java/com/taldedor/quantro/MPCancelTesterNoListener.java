/*
 * Click handler for dialog 24's refusing button: it dismisses id 24 through the activity's dialog
 * manager and makes no other call on the activity.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 24: keeps the tester request.
 */
class MPCancelTesterNoListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPCancelTesterNoListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(24);
	}
}
