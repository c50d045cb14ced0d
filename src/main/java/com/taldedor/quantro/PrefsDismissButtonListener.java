/*
 * Button handler that cancels its dialog, so the dialog's cancel listener runs just as on a back
 * press.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class PrefsDismissButtonListener implements DialogInterface.OnClickListener {
	final QuantroPreferences preferences;
	
	PrefsDismissButtonListener(QuantroPreferences p) {
		preferences = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
