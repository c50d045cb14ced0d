package com.taldedor.quantro.lobby;

/**
 * What a lobby's title bar shows of it (view.menu.LobbyTitleBarButtonStrip); a Lobby is one.
 */
public interface LobbyStatus {

	/**
	 * Null while connecting.
	 */
	public String getLobbyName();
}
