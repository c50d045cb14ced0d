/*
 * A cancelled dialog triggers the lobby activity's retry, always with the argument true.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelRetryListenerB implements DialogInterface.OnCancelListener {
	
	final LobbyActivity activity;
	LobbyCancelRetryListenerB(LobbyActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.retry(true);
	}
}
