/*
 * Handles the button on dialog 9: it clears awaitingResponse, acts on the activity's responseType
 * for the target lobby, then clears targetLobby.
 */
package com.taldedor.quantro;

import android.content.DialogInterface;

class LobbyJoinResponseListener implements DialogInterface.OnClickListener {

    final InternetLobbyManagerActivity activity;

    LobbyJoinResponseListener(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dialogManager.dismissDialog(9);
        activity.awaitingResponse = false;
        // Type 0 shows the lobby; types 1 and 2 start it when ready or join it otherwise; any
        // other type only closes the client when closeWhenDone is set.
        if (activity.responseType == 0) {
            activity.showLobby(activity.targetLobby);
            if (activity.closeWhenDone) activity.lobbyClient.close(true);
        } else if ((activity.responseType == 1)
                || (activity.responseType == 2)) {
            if (activity.targetLobby.isReady()) {
                activity.startLobby(activity.targetLobby);
            } else {
                activity.lobbyClient.join(activity.targetLobby, activity.getClientInfo());
                if (activity.closeWhenDone) activity.lobbyClient.close(true);
            }
        } else {
            if (activity.closeWhenDone) activity.lobbyClient.close(true);
        }
        // Cleared last because every branch above reads targetLobby.
        activity.targetLobby = null;
    }
}
