/*
 * Click handler for dialog 22's refusing button: it dismisses id 22 through the activity's dialog
 * manager and makes no other call on the activity.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 22: asks for nothing.
 */
class MPBecomeTesterNoListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPBecomeTesterNoListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(22);
	}
}
