/*
 * Cancelling the attached dialog starts a retry through the lobby activity, passing true.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelRetryListener implements DialogInterface.OnCancelListener {
	
	final LobbyActivity activity;
	LobbyCancelRetryListener(LobbyActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.retry(true);
	}
}
