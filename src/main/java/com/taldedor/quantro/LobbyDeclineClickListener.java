/*
 * Button handler for dialog 9 that drops the pending response: dismisses the dialog, clears
 * awaitingResponse and the target lobby, and closes the client if closeWhenDone is set.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyDeclineClickListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    LobbyDeclineClickListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(9);
        // Unless polling is also set, this stops LobbyPollRunnable from reposting.
        activity.awaitingResponse = false;
        activity.targetLobby = null;
        if (activity.closeWhenDone) activity.lobbyClient.close(true);
    }
}
