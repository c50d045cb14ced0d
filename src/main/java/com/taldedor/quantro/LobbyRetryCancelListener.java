/*
 * Cancelling dialog 1 dismisses it and always closes the lobby client, whether or not
 * closeWhenDone is set.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyRetryCancelListener implements DialogInterface.OnCancelListener {

    final InternetLobbyManagerActivity activity;

    LobbyRetryCancelListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.dialogManager.dismissDialog(1);
        activity.lobbyClient.close(true);
    }
}
