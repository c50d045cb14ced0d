package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dismisses dialog 7 when it is cancelled and finishes the activity.
 * 
 *
 */
class ManualKeyCancel7Listener implements DialogInterface.OnCancelListener {

	// =====		FIELDS			=========================================				[[

	final ManualKeyActivationActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	ManualKeyCancel7Listener(ManualKeyActivationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The back key and a button leave dialog 7 the same way.
		activity.dialogManager.dismissDialog(7);
		// Cancelling ends the activity too, so no path returns to key entry.
		activity.finish();
	}

	// =====		END METHODS		=========================================				]]
}
