/*
 * Button handler that only dismisses dialog 3 on the lobby manager activity, leaving the lobby
 * client and target unchanged.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCloseClickListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    LobbyCloseClickListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(3);
    }
}
