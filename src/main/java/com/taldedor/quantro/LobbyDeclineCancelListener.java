/*
 * Cancelling dialog 9 dismisses it, clears awaitingResponse and the target lobby, and closes the
 * client if closeWhenDone is set.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyDeclineCancelListener implements DialogInterface.OnCancelListener {

    final InternetLobbyManagerActivity activity;

    LobbyDeclineCancelListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.dialogManager.dismissDialog(9);
        // Unless polling is also set, this stops LobbyPollRunnable from reposting.
        activity.awaitingResponse = false;
        activity.targetLobby = null;
        if (activity.closeWhenDone) activity.lobbyClient.close(true);
    }
}
