/*
 * Click handler that dismisses dialog 22, asks the activity to clear its invitation, then also
 * sets the invitation field to null.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyClickClearInviteListener implements DialogInterface.OnClickListener {
	
	final LobbyActivity activity;
	LobbyClickClearInviteListener(LobbyActivity a) { activity=a; }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog( 22 );
		activity.clearInvitation();			
		activity.invitation = null;
	}
}
