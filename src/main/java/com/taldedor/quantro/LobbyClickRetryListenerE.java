/*
 * Turns a dialog button press into a call to the lobby activity's retry(true).
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyClickRetryListenerE implements DialogInterface.OnClickListener {
	
	final LobbyActivity activity;
	LobbyClickRetryListenerE(LobbyActivity a) { activity=a; }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.retry(true);
	}
}
