/*
 * Button handler for dialog 15 that dismisses it and closes the lobby client if closeWhenDone is
 * set, with no reset or refresh.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyStartDismissClickListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    LobbyStartDismissClickListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(15);
        if (activity.closeWhenDone) activity.lobbyClient.close(true);
    }
}
