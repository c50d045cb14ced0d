/*
 * On a confirming click, dismisses dialog 3 at once and schedules completeConfirmation(true) on
 * the activity's handler 500 ms later through LobbyConfirmDelayedRunnable.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyConfirmListener implements DialogInterface.OnClickListener {

	final LobbyActivity activity;
	
	LobbyConfirmListener(LobbyActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(3);
		
		// Wait half a second before continuing.
		activity.handler.postDelayed(new LobbyConfirmDelayedRunnable(this), 500);
	}

}
