/*
 * Click handler for dialog 8 of ManualKeyActivationActivity. It starts the app's launcher entry
 * point again with task-clearing flags, then dismisses id 8 through dialogManager and finishes
 * this activity.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Restarts the app from its launch intent, then dismisses dialog 8
 * and finishes the activity.
 * 
 *
 */
class ManualKeyRestartClick8Listener implements DialogInterface.OnClickListener {

	// =====		FIELDS			=========================================				[[

	final ManualKeyActivationActivity activity;
	
	// =====		END FIELDS		=========================================				]]
	
	// =====		METHODS			=========================================				[[
	
	ManualKeyRestartClick8Listener(ManualKeyActivationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Gets the launcher intent for this app's own package from PackageManager via the base
		// context.
		Intent i = activity.getBaseContext().getPackageManager()
		         .getLaunchIntentForPackage( activity.getBaseContext().getPackageName() );
		// CLEAR_TOP drops activities above an existing launch activity instance, and NEW_TASK
		// allows starting it in a task when needed.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// startActivity is called before finish(), so the request is made while this activity
		// still exists.
		activity.startActivity(i);
		
		activity.dialogManager.dismissDialog(8);
		activity.finish();
	}

	// =====		END METHODS		=========================================				]]
}
