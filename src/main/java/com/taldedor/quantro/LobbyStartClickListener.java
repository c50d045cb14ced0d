/*
 * Button handler for dialog 15: dismisses it, resets the lobby client with 0, then either closes
 * it when closeWhenDone is set or refreshes it with current client info.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyStartClickListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    LobbyStartClickListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(15);
        activity.lobbyClient.reset(0);
        if (activity.closeWhenDone) activity.lobbyClient.close(true);
        else activity.lobbyClient.refresh(activity.getClientInfo());
    }
}
