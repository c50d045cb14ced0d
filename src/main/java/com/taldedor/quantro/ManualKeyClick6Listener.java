/*
 * Click handler for ManualKeyActivationActivity. Any button press, regardless of which, makes the
 * activity's dialogManager dismiss id 6, and the activity stays open.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dismisses dialog 6 when it is clicked.
 * 
 *
 */
class ManualKeyClick6Listener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final ManualKeyActivationActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	ManualKeyClick6Listener(ManualKeyActivationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so every button behaves the same.
		activity.dialogManager.dismissDialog(6);
	}

	// =====		END METHODS		=========================================				]]
}
