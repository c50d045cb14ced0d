package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dismisses dialog 8 when it is cancelled and finishes the activity.
 * 
 *
 */
class ManualKeyCancel8Listener implements DialogInterface.OnCancelListener {

	// =====		FIELDS			=========================================				[[

	final ManualKeyActivationActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	ManualKeyCancel8Listener(ManualKeyActivationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The back key and a button leave dialog 8 the same way.
		activity.dialogManager.dismissDialog(8);
		// Cancelling ends the activity too, so no path returns to key entry.
		activity.finish();
	}

	// =====		END METHODS		=========================================				]]
}
