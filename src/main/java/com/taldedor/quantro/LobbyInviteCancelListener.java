/*
 * Cancelling dialog 8 dismisses it and clears the target lobby, so nothing is joined and the
 * client stays open.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyInviteCancelListener implements DialogInterface.OnCancelListener {

    final InternetLobbyManagerActivity activity;

    LobbyInviteCancelListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.dialogManager.dismissDialog(8);
        activity.targetLobby = null;
    }
}
