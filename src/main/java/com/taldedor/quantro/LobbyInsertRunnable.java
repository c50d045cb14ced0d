/*
 * Captures one lobby when built and, when run, adds it to the activity's lobbyManagerView through
 * addLobby.
 */
package com.taldedor.quantro;

import com.taldedor.quantro.lobby.InternetLobby;

class LobbyInsertRunnable implements Runnable {
	
	final InternetLobbyManagerActivity activity;
	InternetLobby lobby;
	
	LobbyInsertRunnable(InternetLobbyManagerActivity a, InternetLobby l) {
		activity = a;
		lobby = l;
	}
	
	@Override
	public void run() {
		activity.lobbyManagerView.addLobby(lobby);
	}
}
