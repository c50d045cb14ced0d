/*
 * Click handler that only dismisses dialog 21, leaving the lobby itself untouched.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyClickResetListenerB implements DialogInterface.OnClickListener {
	
	final LobbyActivity activity;
	LobbyClickResetListenerB(LobbyActivity a) { activity=a; }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog(21);
	}
}
