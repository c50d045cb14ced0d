/*
 * Responds to a cancelled dialog by calling exit on the lobby activity.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelExitListenerE implements DialogInterface.OnCancelListener {
	
	final LobbyActivity activity;
	LobbyCancelExitListenerE(LobbyActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.exit();
	}
}
