/*
 * Click handler that first dismisses dialog 21, then asks the lobby activity to reset the lobby.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyClickResetListener implements DialogInterface.OnClickListener {
	
	final LobbyActivity activity;
	LobbyClickResetListener(LobbyActivity a) { activity=a; }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(21);
		
		activity.resetLobby();
	}
}
