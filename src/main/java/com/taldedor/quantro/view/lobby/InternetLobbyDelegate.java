package com.taldedor.quantro.view.lobby;

import com.taldedor.quantro.lobby.InternetLobby;

/*
 * Implementations of this interface are notified when an InternetLobbyView
 * or one of its descendants is interacted with in a specific way.
 */

public interface InternetLobbyDelegate {
	
	// The View has been attached.
	public void onViewAttached(InternetLobbyView view);
	
	// The View has been detached.
	public void onViewDetached(InternetLobbyView view);

	// The user hit 'join lobby' for the provided Lobby
	public void onLobbyJoin(InternetLobby lobby, InternetLobbyView view);
	
	// The user hit 'lobby options' for the provided Lobby
	public void onLobbyOptions(InternetLobby lobby, InternetLobbyView view);
	
	// The user hit 'leave lobby' for the provided Lobby
	public void onLobbyLeave(InternetLobby lobby, InternetLobbyView view);
	
}
