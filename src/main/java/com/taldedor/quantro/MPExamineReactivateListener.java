/*
 * Click handler for dialog 25: it dismisses id 25 through the activity's dialog manager first,
 * then calls the activity's reactivateMPKey to do the reactivation.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 25: reactivates the MP key.
 */
class MPExamineReactivateListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPExamineReactivateListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(25);
		activity.reactivateMPKey();
	}
}
