/*
 * Cancel handler whose only action is to make the lobby activity exit.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelExitListenerC implements DialogInterface.OnCancelListener {
	
	final LobbyActivity activity;
	LobbyCancelExitListenerC(LobbyActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.exit();
	}
}
