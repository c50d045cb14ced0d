/*
 * Click handler for ManualKeyActivationActivity. Any button on the dialog, whatever its which
 * value, makes the activity's dialogManager dismiss id 1, and the activity stays open.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dismisses dialog 1 when it is clicked.
 * 
 *
 */
class ManualKeyClick1Listener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final ManualKeyActivationActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	ManualKeyClick1Listener(ManualKeyActivationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so every button behaves the same.
		activity.dialogManager.dismissDialog(1);
	}

	// =====		END METHODS		=========================================				]]
}
