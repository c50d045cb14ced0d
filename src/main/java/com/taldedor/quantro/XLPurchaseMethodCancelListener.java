/*
 * Runs when dialog 5 is cancelled and only dismisses it through the activity's dialogManager; no
 * purchase call is made.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 5: cancelled, buys nothing.
 */
class XLPurchaseMethodCancelListener implements DialogInterface.OnCancelListener {
	final KeyManagerActivity activity;
	
	XLPurchaseMethodCancelListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(5);
	}
}
