package com.taldedor.quantro;

import android.content.res.Resources;
import android.util.Log;

class MainMenuInitialSetupRunnable implements Runnable {

	final MainMenuActivity activity;
	
	MainMenuInitialSetupRunnable(MainMenuActivity a) {
		activity = a;
	}
	
	@Override
	public void run() {
		Log.d("MainMenuActivity", "initialSetupRunnable.run() bracket IN");
		
		// do not execute if we've already run once, or if we are in the background.
		if (activity.initialSetupDone || !activity.inFront) {
			Log.d("MainMenuActivity", "initialSetupRunnable.run() bracket OUT (initial setup or not in front");
			return;
		}
		
		// we won't get a reliably-measured view until the view flipper's height
		// is nonzero.  If so, wait a few ms and try again.
		if (activity.viewFlipper.getMeasuredHeight() == 0) {
			Log.d("MainMenuActivity", "re-posting mInitialSetupRunnable - mViewFlipper height is zero");
			// Polls every 10 ms until layout gives the flipper a height; a zero height would give
			// itemsPerPage 0.
			activity.handler.postDelayed(this, 10);
			Log.d("MainMenuActivity", "initialSetupRunnable.run() bracket OUT (measured height zero)");
			return;
		}
		
		// Retrieve Resources and start processing...
		Resources r = activity.getResources();
		double mButtonHeight = activity.getMenuItemHeight(r);
		Log.d("MainMenuActivity", "item height: " + mButtonHeight);
		Log.d("MainMenuActivity", "flipper height: " + activity.viewFlipper.getMeasuredHeight());
		// Example: height 800 and item height 96 give floor(8.33) = 8. MainMenuMergeWidthTask
		// waits for this to be positive.
		activity.itemsPerPage = (int)Math.floor(activity.viewFlipper.getMeasuredHeight() / mButtonHeight);
		
		// flag this task done.
		activity.initialSetupDone = true;
	}
	
}
