package com.taldedor.quantro;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog 11: restarts the app from its launch intent, so the new key takes effect.
 */
class XLSuccessRestartListener implements DialogInterface.OnClickListener {
	final KeyManagerActivity activity;
	
	XLSuccessRestartListener(KeyManagerActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(11);
		Intent i = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
		activity.finish();
	}
}
