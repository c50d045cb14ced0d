package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dismisses dialog 8 when it is clicked and finishes the activity.
 * 
 *
 */
class ManualKeyClick8Listener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final ManualKeyActivationActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	ManualKeyClick8Listener(ManualKeyActivationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The button index is ignored, so any button dismisses dialog 8.
		activity.dialogManager.dismissDialog(8);
		// Closing dialog 8 also ends the activity, as the restart button does.
		activity.finish();
	}

	// =====		END METHODS		=========================================				]]
}
