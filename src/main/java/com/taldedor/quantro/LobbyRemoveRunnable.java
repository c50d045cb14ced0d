/*
 * Captures one lobby when built and, when run, removes it from the activity's lobbyManagerView
 * through removeLobby.
 */
package com.taldedor.quantro;

import com.taldedor.quantro.lobby.InternetLobby;

class LobbyRemoveRunnable implements Runnable {
	
	final InternetLobbyManagerActivity activity;
	InternetLobby lobby;
	
	LobbyRemoveRunnable(InternetLobbyManagerActivity a, InternetLobby l) {
		activity = a;
		lobby = l;
	}
	
	@Override
	public void run() {
		activity.lobbyManagerView.removeLobby(lobby);
	}
}
