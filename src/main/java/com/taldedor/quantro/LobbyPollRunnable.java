/*
 * Polls the target lobby every pollDelay for as long as polling or awaitingResponse stays set.
 */
package com.taldedor.quantro;

class LobbyPollRunnable implements Runnable {

    final InternetLobbyManagerActivity activity;

    LobbyPollRunnable(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Removing pending copies first keeps at most one queued, even when run directly as well
        // as by the handler.
        activity.handler.removeCallbacks(this);
        if (activity.polling || activity.awaitingResponse) {
            // A null client skips the poll, but the task still reposts.
            if (activity.lobbyClient != null) activity.lobbyClient.poll(activity.targetLobby, 0);
            activity.handler.postDelayed(this, activity.pollDelay);
        }
    }
}
