/*
 * Any cancel of the attached dialog is turned into a call to the lobby activity's exit.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelExitListenerAlt implements DialogInterface.OnCancelListener {
	
	final LobbyActivity activity;
	LobbyCancelExitListenerAlt(LobbyActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.exit();
	}
}
