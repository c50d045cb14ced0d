/*
 * On cancel, dismisses lobby dialog 22 and drops the activity's pending invitation by setting that
 * field to null.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelClearListener implements DialogInterface.OnCancelListener {
	
	final LobbyActivity activity;
	LobbyCancelClearListener(LobbyActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog( 22 );					
		activity.invitation = null;
	}
}
