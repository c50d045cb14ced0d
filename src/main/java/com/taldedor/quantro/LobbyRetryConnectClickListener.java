/*
 * Button handler for dialog 1 that dismisses it and always closes the lobby client, whether or not
 * closeWhenDone is set.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyRetryConnectClickListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    LobbyRetryConnectClickListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(1);
        activity.lobbyClient.close(true);
    }
}
