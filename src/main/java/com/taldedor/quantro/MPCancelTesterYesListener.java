/*
 * Click handler for dialog 24's accepting button: it dismisses id 24 through the activity's dialog
 * manager, then calls the activity's cancelTesterRequest.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 24: withdraws the tester request.
 */
class MPCancelTesterYesListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPCancelTesterYesListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(24);
		activity.cancelTesterRequest();
	}
}
