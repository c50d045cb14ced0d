/*
 * Accepting the invite dismisses dialog 8 and joins the target lobby with newly built client info.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyInviteConfirmListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    LobbyInviteConfirmListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(8);
        activity.lobbyClient.join(activity.targetLobby, activity.getClientInfo());
        // Cleared only after join has read it; swapping these lines would pass null to join.
        activity.targetLobby = null;
    }
}
