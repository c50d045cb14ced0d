package com.taldedor.quantro.view.lobby;

import com.taldedor.quantro.lobby.WiFiLobbyFinder;
import com.taldedor.quantro.sound.GameSounds;

import java.util.ArrayList;

/* The View responsible for showing available WiFi Lobbies.
 */


public interface WiFiLobbyView {
	
	/* =============================
	 * 
	 * Metadata
	 * 
	 * =============================
	 */
	
	public void setDelegate(WiFiLobbyDelegate delegate);
	
	/**
	 * Whether this view plays sounds for user actions.
	 */
	public void setSoundControls(boolean sound);
	/**
	 * The GameSounds instance used for those sounds; sound playback needs both this and
	 * setSoundControls.
	 */
	public void setSoundPool(GameSounds sounds);
	
	/* =============================
	 * 
	 * Adding and Removing Lobbies
	 * 
	 * =============================
	 */
	
	// Add a LobbyDescription to the View as a found Lobby.
	public void addLobby(WiFiLobbyFinder.LobbyDescription lobby);
	
	// Remove an existing LobbyDescription from the View as a found Lobby.
	public void removeLobby(WiFiLobbyFinder.LobbyDescription lobby);
	
	// Updates a given Lobby Description already on screen.
	public void updateLobby(WiFiLobbyFinder.LobbyDescription lobby);
	
	// Set all of the provided LobbyDescriptions as the known Lobbies.
	public void setLobbies(ArrayList lobbies);
	
	// Removes all lobbies from the View.
	public void clear();
	
	
	/* =============================
	 * 
	 * Advanced View state operations
	 * 
	 * =============================
	 */
	
	
	// Asks the View to refresh its children.
	public void refresh();
	
	
}
