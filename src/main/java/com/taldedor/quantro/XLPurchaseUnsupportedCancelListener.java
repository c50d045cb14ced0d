/*
 * Runs when dialog 4 is cancelled by back or an outside tap, dismissing it through the activity's
 * dialogManager and nothing more.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 4 (in-app purchase unsupported): closes it.
 */
class XLPurchaseUnsupportedCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	XLPurchaseUnsupportedCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(4);
	}
}
