package com.taldedor.quantro;

class MainMenuPeriodicRefresher implements Runnable {

	final MainMenuActivity activity;
	
	MainMenuPeriodicRefresher(MainMenuActivity a) {
		activity = a;
	}
	
	public void run() {
		// Nothing is reposted while in the background, so the loop stops.
		if (activity.inFront) {
			
			// Clears any pending copy so a direct run() cannot leave two loops running.
			activity.handler.removeCallbacks(this);
			
			// update dynamic content
			activity.updateDynamicContent();
			
			// time of last periodic update.
			activity.lastPeriodicUpdateTime = System.currentTimeMillis();
			
			// repeat in 10 seconds (if active)
			activity.handler.postDelayed(this, 10000);
		}
	}
	
}
