package com.taldedor.quantro.view.lobby;

import com.taldedor.quantro.lobby.InternetLobby;
import com.taldedor.quantro.sound.GameSounds;

import java.util.ArrayList;

/* The View responsible for showing available Internet Lobbies.
 */


public interface InternetLobbyView {
	
	/* =============================
	 * 
	 * Metadata
	 * 
	 * =============================
	 */
	
	public void setDelegate(InternetLobbyDelegate delegate);
	/**
	 * Whether this view plays sounds for user actions.
	 */
	public void setSoundControls(boolean sound);
	/**
	 * The GameSounds instance used for those sounds.
	 */
	public void setSoundPool(GameSounds sounds);
	
	/* =============================
	 * 
	 * Adding and Removing Lobbies
	 * 
	 * =============================
	 */
	
	
	// Set all of the provided Lobbies as the known Lobbies.
	public void setLobbies(ArrayList lobbies);
	
	// Updates a given Lobby already on screen.
	public void updateLobby(InternetLobby lobby);
	
	// Remove an existing Lobby from the View.
	public void removeLobby(InternetLobby lobby);
	
	// Let the view know about a game server response.
	public void setServerResponse(int responseCode);
	
	// Removes all lobbies from the View.
	public void clear();
	
}
