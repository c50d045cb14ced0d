/*
 * Cancelling the attached dialog leaves the lobby by calling the activity's exit method.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelExitListener implements DialogInterface.OnCancelListener {
	
	final LobbyActivity activity;
	LobbyCancelExitListener(LobbyActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.exit();
	}
}
