/*
 * Click handler that dismisses dialog 23 first, then opens the premium store activity with the
 * activity's current premiumSource.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyClickPremiumListener implements DialogInterface.OnClickListener {
	
	final LobbyActivity activity;
	LobbyClickPremiumListener(LobbyActivity a) { activity=a; }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogManager.dismissDialog( 23 );
		PremiumStoreActivity.launch( activity, activity.premiumSource);
	}
}
