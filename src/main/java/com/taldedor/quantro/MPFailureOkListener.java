/*
 * Click handler shared by dialogs 30 to 35: it dismisses every id from 30 through 35, so one
 * listener serves all six without being told which is showing.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialogs 30-35 (MP request failed): closes the one showing.
 */
class MPFailureOkListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	MPFailureOkListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		for (int id = 30; id <= 35; id++)
			activity.dialogManager.dismissDialog(id);
	}
}
