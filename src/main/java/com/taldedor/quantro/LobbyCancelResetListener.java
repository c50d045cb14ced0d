/*
 * On cancel, dismisses dialog 21 through the lobby activity's dialog manager and does nothing
 * else.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelResetListener implements DialogInterface.OnCancelListener {
	
	final LobbyActivity activity;
	LobbyCancelResetListener(LobbyActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(21);
	}
}
