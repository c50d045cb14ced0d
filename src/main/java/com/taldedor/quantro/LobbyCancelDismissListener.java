/*
 * Cancelling the attached dialog only dismisses dialog 3 through the lobby activity's dialog
 * manager.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelDismissListener implements DialogInterface.OnCancelListener {
	
	final LobbyActivity activity;
	LobbyCancelDismissListener(LobbyActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog(3);
	}
}
