/*
 * Click handler that dismisses dialog 22 and nulls the activity's invitation field without calling
 * clearInvitation.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyClickClearListener implements DialogInterface.OnClickListener {
	
	final LobbyActivity activity;
	LobbyClickClearListener(LobbyActivity a) { activity=a; }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog( 22 );					
		activity.invitation = null;
	}
}
