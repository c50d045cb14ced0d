package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * Dialog 2 (the SMS could not be sent) was cancelled: the screen stays for another try.
 */
class FailedCancelListener implements DialogInterface.OnCancelListener {

	final NewChallengeActivity activity;

	FailedCancelListener(NewChallengeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(2);
	}
}
