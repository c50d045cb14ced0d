/*
 * Click handler for dialog 25's cancel button: it dismisses id 25 through the activity's dialog
 * manager without copying or reactivating anything.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 25: closes it.
 */
class MPExamineCancelButtonListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPExamineCancelButtonListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(25);
	}
}
