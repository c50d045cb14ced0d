package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 3 (the challenge could not be stored) was cancelled: the screen stays for another try.
 */
class FailedCancelListener2 implements DialogInterface.OnCancelListener {

	final NewChallengeActivity activity;

	FailedCancelListener2(NewChallengeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(3);
	}
}
