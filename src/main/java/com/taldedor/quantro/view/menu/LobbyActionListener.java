package com.taldedor.quantro.view.menu;

/**
 * Told of clicks on a LobbyButtonStrip, with the slot the clicked button shows (0 loading; 1, 3 a
 * lobby with room; 2, 4 a full lobby) and its lobby (a WiFi lobby's description or an internet lobby).
 */
public interface LobbyActionListener {

	public void onLobbyButtonClick(int slot, Object lobby);

	public boolean onLobbyButtonLongClick(int slot, Object lobby);
}
