package com.taldedor.quantro.lobby;

/**
 * Callbacks from a LobbyFinder, made while it holds its lock.
 */
public interface LobbyListener {

	public void lobbyAdded(LobbyFinder.LobbyDescription description);

	public void lobbyUpdated(LobbyFinder.LobbyDescription description);

	public void lobbyRemoved(String key);
}
