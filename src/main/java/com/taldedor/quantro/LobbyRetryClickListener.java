/*
 * Retries by dismissing dialog 5 and asking the lobby client to refresh with newly built client
 * info, with no reset first.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyRetryClickListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    LobbyRetryClickListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(5);
        activity.lobbyClient.refresh(activity.getClientInfo());
    }
}
