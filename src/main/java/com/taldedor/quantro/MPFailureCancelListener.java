/*
 * Cancel handler shared by dialogs 30 to 35: it dismisses every id in that range in turn, so it
 * never needs to know which one was cancelled.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialogs 30-35 (MP request failed): closes the one showing.
 */
class MPFailureCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	MPFailureCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		for (int id = 30; id <= 35; id++)
			activity.dialogManager.dismissDialog(id);
	}
}
