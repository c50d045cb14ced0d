/*
 * Cancel listener that, like LobbyCancelHandler, hands any dialog cancellation to the lobby
 * activity's onDialogCancelled method and ignores which dialog fired.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelHandlerSecond implements DialogInterface.OnCancelListener {

	final LobbyActivity activity;
	
	LobbyCancelHandlerSecond(LobbyActivity a) {
		activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.onDialogCancelled();
	}

}
