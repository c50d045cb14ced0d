/*
 * On cancel, dismisses lobby dialog 23 through the dialog manager and sets the activity's
 * premiumSource back to -1.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelClearPremiumListener implements DialogInterface.OnCancelListener {
	
	final LobbyActivity activity;
	LobbyCancelClearPremiumListener(LobbyActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogManager.dismissDialog( 23 );					
		activity.premiumSource = -1;
	}
}
