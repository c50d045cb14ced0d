package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 3 (the challenge could not be stored): Retry sends the challenge again.
 */
class FailedRetryClickListener2 implements DialogInterface.OnClickListener {

	final NewChallengeActivity activity;

	FailedRetryClickListener2(NewChallengeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(3);
		activity.sendChallenge();
	}
}
