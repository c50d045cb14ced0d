/*
 * Button handler for dialog 11 that dismisses it and clears the target lobby; the lobby client
 * stays open, whatever closeWhenDone says.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyDismissInviteClickListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    LobbyDismissInviteClickListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(11);
        activity.targetLobby = null;
    }
}
