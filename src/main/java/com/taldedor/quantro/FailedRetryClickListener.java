package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 2 (the SMS could not be sent): Retry sends the challenge again.
 */
class FailedRetryClickListener implements DialogInterface.OnClickListener {

	final NewChallengeActivity activity;

	FailedRetryClickListener(NewChallengeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(2);
		activity.sendChallenge();
	}
}
