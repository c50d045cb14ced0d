/*
 * Dialog 4's button: dismisses dialog 4 through the activity's dialogManager and makes no other
 * call on the activity.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 4 (in-app purchase unsupported): closes it.
 */
class XLPurchaseUnsupportedOkListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	XLPurchaseUnsupportedOkListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(4);
	}
}
