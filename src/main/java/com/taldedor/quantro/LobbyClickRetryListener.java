/*
 * A button click makes the lobby activity retry, always passing true.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyClickRetryListener implements DialogInterface.OnClickListener {
	
	final LobbyActivity activity;
	LobbyClickRetryListener(LobbyActivity a) { activity=a; }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.retry(true);
	}
}
