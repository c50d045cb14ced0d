/*
 * The button only asks the activity's dialog manager to dismiss dialog 0, leaving every field of
 * the activity as it was.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

/**
 * The duration dialog's Cancel button: the duration stays.
 */
class DurationCancelListener implements DialogInterface.OnClickListener {

	final NewChallengeActivity activity;

	DurationCancelListener(NewChallengeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(0);
	}
}
