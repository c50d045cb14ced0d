/*
 * Button handler for dialog 14: dismisses it, clears the target lobby, and closes the lobby client
 * if closeWhenDone is set, the same as cancelling it.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyBlockClickListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    LobbyBlockClickListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(14);
        activity.targetLobby = null;
        if (activity.closeWhenDone) activity.lobbyClient.close(true);
    }
}
