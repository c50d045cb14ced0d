/*
 * Dialog 5's button: dismisses dialog 5 through the dialogManager, then calls the activity's
 * buyKeyOutOfApp.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 5: buys the XL key in the app.
 */
class XLPurchaseInAppListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	XLPurchaseInAppListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(5);
		activity.buyKeyOutOfApp();
	}
}
