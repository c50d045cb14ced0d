/*
 * When the attached dialog is cancelled, the lobby activity's exit method is called.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelExitListenerB implements DialogInterface.OnCancelListener {
	
	final LobbyActivity activity;
	LobbyCancelExitListenerB(LobbyActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.exit();
	}
}
