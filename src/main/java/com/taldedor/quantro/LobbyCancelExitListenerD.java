/*
 * On cancellation the lobby activity is told to exit; the dialog argument is ignored.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelExitListenerD implements DialogInterface.OnCancelListener {
	
	final LobbyActivity activity;
	LobbyCancelExitListenerD(LobbyActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.exit();
	}
}
