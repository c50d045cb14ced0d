/*
 * Click handler that leaves ManualKeyActivationActivity. It plays the back-button feedback when
 * the activity has feedback enabled, then finishes the activity in every case.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class ManualKeyExitClickListener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final ManualKeyActivationActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	ManualKeyExitClickListener(ManualKeyActivationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// feedback is used only when feedbackEnabled is true, and the finish below runs either
		// way.
		if (activity.feedbackEnabled) {
			activity.feedback.backButtonPressed();
		}
		activity.finish();
	}
	
	// =====		END METHODS			=========================================				]]
}
