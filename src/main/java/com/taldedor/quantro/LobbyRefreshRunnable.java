/*
 * Runnable wrapper that calls the lobby activity's refreshViews, so a view refresh can be posted
 * to a handler.
 */
package com.taldedor.quantro;

class LobbyRefreshRunnable implements Runnable {

    final InternetLobbyManagerActivity activity;

    LobbyRefreshRunnable(InternetLobbyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshViews();
    }
}
