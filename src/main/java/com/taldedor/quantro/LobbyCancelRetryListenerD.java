/*
 * Cancel handler whose only action is the lobby activity's retry with true.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelRetryListenerD implements DialogInterface.OnCancelListener {
	
	final LobbyActivity activity;
	LobbyCancelRetryListenerD(LobbyActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.retry(true);
	}
}
