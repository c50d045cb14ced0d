/*
 * A button click on the attached dialog dismisses dialog 3 via the lobby activity's dialog
 * manager.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyClickCancelListener implements DialogInterface.OnClickListener {
	
	final LobbyActivity activity;
	LobbyClickCancelListener(LobbyActivity a) { activity=a; }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(3);
	}
}
