/*
 * Button handler for dialog 13: dismisses it, clears the target lobby, and closes the lobby client
 * if closeWhenDone is set, the same as cancelling.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyRejectClickListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    LobbyRejectClickListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(13);
        activity.targetLobby = null;
        if (activity.closeWhenDone)
            activity.lobbyClient.close(true);
    }
}
