/*
 * On cancel, dismisses each id from 12 to 17 in turn, so whichever of those six dialogs is showing
 * closes without knowing which one.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialogs 12-17 (XL request failed): closes the one showing.
 */
class XLFailureCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	XLFailureCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		for (int id = 12; id <= 17; id++)
			activity.dialogManager.dismissDialog(id);
	}
}
