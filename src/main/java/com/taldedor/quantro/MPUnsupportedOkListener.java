/*
 * Click handler for dialog 36: any button it is attached to dismisses id 36 through the owning
 * activity's dialog manager, nothing more.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 36 (multiplayer unsupported): closes it.
 */
class MPUnsupportedOkListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPUnsupportedOkListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(36);
	}
}
