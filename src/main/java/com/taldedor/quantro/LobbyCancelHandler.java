/*
 * Forwards cancellation of a dialog, such as by the back button, to the lobby activity's
 * onDialogCancelled handler.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelHandler implements DialogInterface.OnCancelListener {

	final LobbyActivity activity;
	
	LobbyCancelHandler(LobbyActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.onDialogCancelled();
	}

}
