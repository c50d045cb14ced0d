/*
 * Button handler that only dismisses dialog 6 on the lobby manager activity; no lobby state or
 * client connection changes.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyAcceptClickListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    LobbyAcceptClickListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(6);
    }
}
