package com.taldedor.quantro;

import com.taldedor.quantro.lobby.WiFiLobbyFinder.LobbyDescription;
import com.taldedor.quantro.view.lobby.WiFiLobbyView;

/**
 * Packages one lobby with the view that lists it, so that removing the lobby from the view is
 * deferred until whatever executes this Runnable runs it.
 */
class WifiLobbyRemoveRunnable implements Runnable {
	final WifiLobbyManagerActivity activity;
	WiFiLobbyView lobbyView;
	/**
	 * Lobby passed to removeLobby; fixed by the constructor.
	 */
	LobbyDescription lobby;
	
	public WifiLobbyRemoveRunnable(WifiLobbyManagerActivity activity, WiFiLobbyView lobbyView, LobbyDescription lobby) {
		this.activity = activity;
		this.lobbyView = lobbyView;
		this.lobby = lobby;
	}
	
	@Override
	public void run() {
		lobbyView.removeLobby(lobby);
	}
}
