package com.taldedor.quantro.view.lobby;

import com.taldedor.quantro.lobby.WiFiLobbyFinder;

/*
 * Implementations of this interface are notified when a WiFiLobbyView
 * or one of its descendants is interacted with in a specific way.
 */

public interface WiFiLobbyDelegate {
	
	// The View has been attached.
	public void onViewAttached(WiFiLobbyView view);
	
	// The View has been detached.
	public void onViewDetached(WiFiLobbyView view);
	
	// The user hit 'join lobby' for the provided LobbyDescription
	public void onLobbyJoin(WiFiLobbyFinder.LobbyDescription lobby, WiFiLobbyView view);
	
	// The user hit 'lobby options' for the provided LobbyDescription
	public void onLobbyOptions(WiFiLobbyFinder.LobbyDescription lobby, WiFiLobbyView view);
	
	// The user hit 'leave lobby' for the provided LobbyDescription
	public void onLobbyLeave(WiFiLobbyFinder.LobbyDescription lobby, WiFiLobbyView view);
}
