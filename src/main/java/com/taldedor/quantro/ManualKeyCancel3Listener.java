/*
 * Cancel handler for ManualKeyActivationActivity. It routes the cancellation to the activity's
 * dialogManager under the fixed id 3, and the activity keeps running afterwards.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dismisses dialog 3 when it is cancelled.
 *
 */
class ManualKeyCancel3Listener implements DialogInterface.OnCancelListener {

	// =====		FIELDS			=========================================				[[

	final ManualKeyActivationActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	ManualKeyCancel3Listener(ManualKeyActivationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Works by id through dialogManager; the dialog argument is unused.
		activity.dialogManager.dismissDialog(3);
	}

	// =====		END METHODS		=========================================				]]
}
