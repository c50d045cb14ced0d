/*
 * Click handler for dialog 23: any button it is attached to dismisses id 23 through the owning
 * activity's dialog manager, and does nothing else.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 23: closes it.
 */
class MPBecameTesterOkListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPBecameTesterOkListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(23);
	}
}
