/*
 * Cancel handler that only dismisses dialog 3 on the lobby manager activity, leaving the lobby
 * client and target unchanged.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCloseCancelListener implements DialogInterface.OnCancelListener {

    final InternetLobbyManagerActivity activity;

    LobbyCloseCancelListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.dialogManager.dismissDialog(3);
    }
}
