package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Closes a store dialog, by its button or when it is cancelled.
 */
class PremiumStoreDismissListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	final PremiumStoreActivity activity;
	final int id;
	
	PremiumStoreDismissListener(PremiumStoreActivity a, int dialog) {
		activity = a;
		id = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(id);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(id);
	}
}
