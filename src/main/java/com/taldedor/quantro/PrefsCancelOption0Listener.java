/*
 * Cancel handler that, whenever its dialog is cancelled, asks the preferences screen's dialog
 * manager to dismiss dialog 0.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class PrefsCancelOption0Listener implements DialogInterface.OnCancelListener {
	final QuantroPreferences preferences;
	
	PrefsCancelOption0Listener(QuantroPreferences p) {
		preferences = p;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		preferences.dialogManager.dismissDialog(0);
	}
}
