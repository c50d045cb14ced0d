/*
 * Cancel handler tied to a ManualKeyActivationActivity. The cancellation is routed to the
 * activity's dialogManager by the fixed id 2, and the activity is not finished.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dismisses dialog 2 when it is cancelled.
 * 
 *
 */
class ManualKeyCancel2Listener implements DialogInterface.OnCancelListener {

	// =====		FIELDS			=========================================				[[

	final ManualKeyActivationActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	ManualKeyCancel2Listener(ManualKeyActivationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only dialogManager is called; the DialogInterface passed in is ignored.
		activity.dialogManager.dismissDialog(2);
	}

	// =====		END METHODS		=========================================				]]
}
