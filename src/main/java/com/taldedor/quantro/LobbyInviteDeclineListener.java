/*
 * Declining via dialog 8 dismisses it and clears the target lobby, so nothing is joined and the
 * client stays open.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyInviteDeclineListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    LobbyInviteDeclineListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(8);
        activity.targetLobby = null;
    }
}
