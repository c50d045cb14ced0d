/*
 * Cancel handler that finishes the lobby manager activity outright, so cancelling the dialog it is
 * attached to leaves the screen.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class WifiLobbyCancelFinishListener implements DialogInterface.OnCancelListener {
	final WifiLobbyManagerActivity activity;
	
	WifiLobbyCancelFinishListener(WifiLobbyManagerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
