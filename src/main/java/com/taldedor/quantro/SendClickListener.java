package com.taldedor.quantro;

import android.view.View;

/**
 * The new challenge's Send button: sends it.
 */
class SendClickListener implements View.OnClickListener {

	final NewChallengeActivity activity;

	SendClickListener(NewChallengeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendChallenge();
	}
}
