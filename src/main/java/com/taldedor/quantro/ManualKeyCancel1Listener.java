/*
 * Cancel listener for ManualKeyActivationActivity. When the dialog it is attached to is cancelled,
 * it asks the activity's dialogManager to dismiss dialog 1, and the activity itself stays open.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class ManualKeyCancel1Listener implements DialogInterface.OnCancelListener {

	// =====		FIELDS			=========================================				[[

	final ManualKeyActivationActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	ManualKeyCancel1Listener(ManualKeyActivationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Dismissal goes through dialogManager by id; the dialog argument is not used.
		activity.dialogManager.dismissDialog(1);
	}
	
	// =====		END METHODS			=========================================				]]
}
