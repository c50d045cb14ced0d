/*
 * When dialog 14 is cancelled, dismisses it, clears the target lobby, and closes the lobby client
 * if closeWhenDone is set, the same steps as the button handler.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyBlockCancelListener implements DialogInterface.OnCancelListener {

    final InternetLobbyManagerActivity activity;

    LobbyBlockCancelListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.dialogManager.dismissDialog(14);
        activity.targetLobby = null;
        if (activity.closeWhenDone) activity.lobbyClient.close(true);
    }
}
