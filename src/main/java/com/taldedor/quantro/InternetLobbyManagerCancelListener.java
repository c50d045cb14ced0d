/*
 * On cancellation of any dialog it is attached to, hands control back to the lobby manager
 * activity through onDialogCancelled.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class InternetLobbyManagerCancelListener implements DialogInterface.OnCancelListener {
	
	final InternetLobbyManagerActivity activity;
	
	InternetLobbyManagerCancelListener(InternetLobbyManagerActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.onDialogCancelled();
	}
}
