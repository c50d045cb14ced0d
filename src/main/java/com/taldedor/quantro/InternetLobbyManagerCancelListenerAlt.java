/*
 * Any cancel of the attached dialog is forwarded unchanged to the lobby manager activity's
 * onDialogCancelled callback.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class InternetLobbyManagerCancelListenerAlt implements DialogInterface.OnCancelListener {
	
	final InternetLobbyManagerActivity activity;
	
	InternetLobbyManagerCancelListenerAlt(InternetLobbyManagerActivity a) { activity=a; }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.onDialogCancelled();
	}
}
