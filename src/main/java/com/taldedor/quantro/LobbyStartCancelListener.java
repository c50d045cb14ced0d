/*
 * Cancelling dialog 15 dismisses it and closes the lobby client if closeWhenDone is set; no reset
 * or refresh happens.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyStartCancelListener implements DialogInterface.OnCancelListener {

    final InternetLobbyManagerActivity activity;

    LobbyStartCancelListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.dialogManager.dismissDialog(15);
        if (activity.closeWhenDone) activity.lobbyClient.close(true);
    }
}
