/*
 * Runnable that asks a WiFiLobbyManagerStripView to refresh its lobbies whenever run.
 */
package com.taldedor.quantro.view.lobby;

class WiFiLobbyRefresher implements Runnable {

    final WiFiLobbyManagerStripView stripView;

    WiFiLobbyRefresher(WiFiLobbyManagerStripView stripView) {

        this.stripView = stripView;
    }

    @Override
    public void run() {
        this.stripView.refreshLobbies();
    }
}
