/*
 * A cancel goes through the activity's dialog manager, which dismisses dialog 0 and changes
 * nothing else.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * The duration dialog was cancelled: the duration stays.
 */
class DurationDismissListener implements DialogInterface.OnCancelListener {

	final NewChallengeActivity activity;

	DurationDismissListener(NewChallengeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(0);
	}
}
