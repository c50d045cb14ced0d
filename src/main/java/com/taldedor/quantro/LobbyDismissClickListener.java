/*
 * Button handler that only dismisses dialog 5 on the lobby manager activity, leaving the lobby
 * client and target unchanged.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyDismissClickListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    LobbyDismissClickListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(5);
    }
}
