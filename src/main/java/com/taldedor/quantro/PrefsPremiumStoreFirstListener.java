/*
 * Button handler that launches the premium store for the preferences screen's first premium item,
 * then cancels the dialog so its cancel listener also runs.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class PrefsPremiumStoreFirstListener implements DialogInterface.OnClickListener {
	final QuantroPreferences preferences;
	
	PrefsPremiumStoreFirstListener(QuantroPreferences p) {
		preferences = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		PremiumStoreActivity.launch(preferences, preferences.firstPremiumItem);
		dialog.cancel();
	}
}
