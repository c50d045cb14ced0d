/*
 * On a click, dismisses dialog 23 and sets the lobby activity's premiumSource back to -1.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyClickClearPremiumListener implements DialogInterface.OnClickListener {
	
	final LobbyActivity activity;
	LobbyClickClearPremiumListener(LobbyActivity a) { activity=a; }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog( 23 );					
		activity.premiumSource = -1;
	}
}
