/*
 * Cancel handler that, whenever its dialog is cancelled, asks the preferences screen's dialog
 * manager to dismiss dialog 3.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class PrefsCancelOption3Listener implements DialogInterface.OnCancelListener {
	final QuantroPreferences preferences;
	
	PrefsCancelOption3Listener(QuantroPreferences p) {
		preferences = p;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		preferences.dialogManager.dismissDialog(3);
	}
}
