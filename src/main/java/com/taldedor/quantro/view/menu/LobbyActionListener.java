package com.taldedor.quantro.view.menu;

import com.taldedor.quantro.lobby.LobbyFinder;

/**
 * Told of clicks on a LobbyButtonStrip, with the slot the clicked button shows (0 loading; 1, 3 a
 * lobby with room; 2, 4 a full lobby) and its lobby.
 */
public interface LobbyActionListener {

	public void onLobbyButtonClick(int slot, LobbyFinder.LobbyDescription lobby);

	public boolean onLobbyButtonLongClick(int slot, LobbyFinder.LobbyDescription lobby);
}
