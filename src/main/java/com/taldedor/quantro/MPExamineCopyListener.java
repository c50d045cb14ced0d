/*
 * Click handler for dialog 25: it dismisses id 25 through the activity's dialog manager first,
 * then calls the activity's copyMPKey.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 25: copies the MP key code.
 */
class MPExamineCopyListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPExamineCopyListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(25);
		activity.copyMPKey();
	}
}
