/*
 * Click handler for dialog 29: any button it is attached to dismisses id 29 through the owning
 * activity's dialog manager, and does nothing else.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 29: closes it.
 */
class MPSuccessOkListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPSuccessOkListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(29);
	}
}
