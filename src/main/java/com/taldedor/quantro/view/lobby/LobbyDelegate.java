package com.taldedor.quantro.view.lobby;

/**
 * Receives option changes and outgoing messages from a LobbyView.
 */
public interface LobbyDelegate {
	
	// The indicated option was changed.
	public void onOptionChanged(int option, boolean forward);
	
	// Send the provided message.
	public void onMessage(String message);

}
