/*
 * Confirms by dismissing dialog 6, resetting the lobby client with 0, then refreshing it with
 * newly built client info.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyConfirmClickListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    LobbyConfirmClickListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(6);
        // The reset comes first, so the refresh runs on the reset client.
        activity.lobbyClient.reset(0);
        activity.lobbyClient.refresh(activity.getClientInfo());
    }
}
