/*
 * Behaves like LobbyConfirmListener: it dismisses dialog 3 and, after 500 ms, completes the
 * confirmation with true.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyDelayedConfirmListener implements DialogInterface.OnClickListener {

	final LobbyActivity activity;
	
	LobbyDelayedConfirmListener(LobbyActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(3);
		
		// Wait half a second before continuing.
		activity.handler.postDelayed(new LobbyConfirmDelayedRunnable(new LobbyConfirmListener(activity)), 500);
	}

}
