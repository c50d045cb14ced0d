/*
 * Wraps activity.updateMenu so that it can be posted to a handler or run on the UI thread.
 */
package com.taldedor.quantro;

class MainMenuUpdateRunnable implements Runnable {

	final MainMenuActivity activity;
	
	MainMenuUpdateRunnable(MainMenuActivity a) {
		activity = a;
	}
	
	@Override
	public void run() {
		activity.updateMenu();
	}

}
