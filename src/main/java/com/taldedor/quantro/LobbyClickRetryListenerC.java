/*
 * Click handler whose only action is the lobby activity's retry with true.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyClickRetryListenerC implements DialogInterface.OnClickListener {
	
	final LobbyActivity activity;
	LobbyClickRetryListenerC(LobbyActivity a) { activity=a; }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.retry(true);
	}
}
