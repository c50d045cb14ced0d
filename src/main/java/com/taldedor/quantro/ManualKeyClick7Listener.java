package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dismisses dialog 7 when it is clicked and finishes the activity.
 * 
 *
 */
class ManualKeyClick7Listener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final ManualKeyActivationActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	ManualKeyClick7Listener(ManualKeyActivationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The button index is ignored, so any button dismisses dialog 7.
		activity.dialogManager.dismissDialog(7);
		// Closing dialog 7 also ends the activity, as the restart button does.
		activity.finish();
	}

	// =====		END METHODS		=========================================				]]
}
