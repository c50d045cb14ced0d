/*
 * Any click on the attached dialog calls retry(true) on the lobby activity.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyClickRetryListenerB implements DialogInterface.OnClickListener {
	
	final LobbyActivity activity;
	LobbyClickRetryListenerB(LobbyActivity a) { activity=a; }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.retry(true);
	}
}
