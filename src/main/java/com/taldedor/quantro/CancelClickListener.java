package com.taldedor.quantro;

import android.view.View;

/**
 * The new challenge's Cancel button: closes the screen without a challenge.
 */
class CancelClickListener implements View.OnClickListener {

	final NewChallengeActivity activity;

	CancelClickListener(NewChallengeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
