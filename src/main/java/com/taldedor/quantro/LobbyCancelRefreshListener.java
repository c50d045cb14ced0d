/*
 * Routes cancellation of a dialog to the lobby activity's onRefreshDialogCancelled handler rather
 * than the general onDialogCancelled one; the dialog argument is ignored.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelRefreshListener implements DialogInterface.OnCancelListener {

	final LobbyActivity activity;
	
	LobbyCancelRefreshListener(LobbyActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.onRefreshDialogCancelled();
	}

}
