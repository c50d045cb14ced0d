/*
 * Cancel handler that only dismisses dialog 6 on the lobby manager activity; no lobby state or
 * client connection changes.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyAcceptCancelListener implements DialogInterface.OnCancelListener {

    final InternetLobbyManagerActivity activity;

    LobbyAcceptCancelListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.dialogManager.dismissDialog(6);
    }
}
