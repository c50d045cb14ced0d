/*
 * Cancelling dialog 11 dismisses it and clears the target lobby; the lobby client stays open,
 * whatever closeWhenDone says.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyDismissInviteCancelListener implements DialogInterface.OnCancelListener {

    final InternetLobbyManagerActivity activity;

    LobbyDismissInviteCancelListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.dialogManager.dismissDialog(11);
        activity.targetLobby = null;
    }
}
