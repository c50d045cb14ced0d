/*
 * On a click, the lobby activity is told to retry; which button was pressed is ignored.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyClickRetryListenerD implements DialogInterface.OnClickListener {
	
	final LobbyActivity activity;
	LobbyClickRetryListenerD(LobbyActivity a) { activity=a; }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.retry(true);
	}
}
