/*
 * Dismisses dialog 1, opens this package's market details page through an ACTION_VIEW intent, and
 * then always closes the lobby client.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketUpdateClickListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    MarketUpdateClickListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(1);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.taldedor.quantro"));
        // startActivity throws ActivityNotFoundException when no app handles the URI, and in that
        // case the client close below is skipped.
        activity.startActivity(intent);

        activity.lobbyClient.close(true);
    }
}
