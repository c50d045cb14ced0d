/*
 * Dialog 5's cancel button: only dismisses dialog 5 through the activity's dialogManager, so no
 * purchase call is made.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 5: buys nothing.
 */
class XLPurchaseMethodCancelButtonListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	XLPurchaseMethodCancelButtonListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(5);
	}
}
