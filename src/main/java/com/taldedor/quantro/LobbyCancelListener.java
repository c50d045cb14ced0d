/*
 * Cancel handler that only dismisses dialog 5 on the lobby manager activity, leaving the lobby
 * client and target lobby unchanged.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyCancelListener implements DialogInterface.OnCancelListener {

    final InternetLobbyManagerActivity activity;

    LobbyCancelListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.dialogManager.dismissDialog(5);
    }
}
