/*
 * Cancelling dialog 13 dismisses it, clears the target lobby, and closes the lobby client if
 * closeWhenDone is set.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyRejectCancelListener implements DialogInterface.OnCancelListener {

    final InternetLobbyManagerActivity activity;

    LobbyRejectCancelListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.dialogManager.dismissDialog(13);
        activity.targetLobby = null;
        if (activity.closeWhenDone) activity.lobbyClient.close(true);
    }
}
