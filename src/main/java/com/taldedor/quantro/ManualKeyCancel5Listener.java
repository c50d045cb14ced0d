/*
 * Cancel handler for ManualKeyActivationActivity. It hands the cancellation to the activity's
 * dialogManager under the fixed id 5, and it does not finish the activity.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dismisses dialog 5 when it is cancelled.
 *
 */
class ManualKeyCancel5Listener implements DialogInterface.OnCancelListener {

	// =====		FIELDS			=========================================				[[

	final ManualKeyActivationActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	ManualKeyCancel5Listener(ManualKeyActivationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Works by id through dialogManager; the dialog argument is unused.
		activity.dialogManager.dismissDialog(5);
	}

	// =====		END METHODS		=========================================				]]
}
