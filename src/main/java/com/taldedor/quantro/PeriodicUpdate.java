package com.taldedor.quantro;

/**
 * Keeps the new challenge's expiry time current, once a second.
 */
class PeriodicUpdate implements Runnable {

	final NewChallengeActivity activity;

	PeriodicUpdate(NewChallengeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshExpiresDescription();
		activity.handler.postDelayed(this, 1000);
	}
}
