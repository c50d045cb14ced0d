/*
 * Cancel handler that calls the lobby activity's exit directly, without dismissing any dialog
 * first.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyLeaveCancelListener implements DialogInterface.OnCancelListener {

    final InternetLobbyManagerActivity activity;

    LobbyLeaveCancelListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.exit();

    }
}
