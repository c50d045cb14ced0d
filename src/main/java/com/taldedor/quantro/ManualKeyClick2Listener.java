/*
 * Click handler for ManualKeyActivationActivity. Any button press, regardless of which, makes the
 * activity's dialogManager dismiss id 2, and the activity is not finished.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dismisses dialog 2 when it is clicked.
 */
class ManualKeyClick2Listener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final ManualKeyActivationActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	ManualKeyClick2Listener(ManualKeyActivationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so every button behaves the same.
		activity.dialogManager.dismissDialog(2);
	}

	// =====		END METHODS		=========================================				]]
}
