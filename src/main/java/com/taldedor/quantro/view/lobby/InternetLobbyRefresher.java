/*
 * Runnable that asks an InternetLobbyManagerStripView to refresh its lobbies when run, for posting
 * to a handler or thread.
 */
package com.taldedor.quantro.view.lobby;

class InternetLobbyRefresher implements Runnable {

    final InternetLobbyManagerStripView stripView;

    InternetLobbyRefresher(InternetLobbyManagerStripView stripView) {

        this.stripView = stripView;
    }

    @Override
    public void run() {
        this.stripView.refreshLobbies();
    }
}
