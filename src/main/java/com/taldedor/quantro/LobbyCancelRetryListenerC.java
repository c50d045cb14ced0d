/*
 * On cancel, calls retry(true) on the lobby activity; the dialog is not inspected.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelRetryListenerC implements DialogInterface.OnCancelListener {
	
	final LobbyActivity activity;
	LobbyCancelRetryListenerC(LobbyActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.retry(true);
	}
}
