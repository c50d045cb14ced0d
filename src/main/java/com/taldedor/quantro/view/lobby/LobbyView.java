/*
 * Declares what a lobby screen must support: reset and appearance settings, a LobbyDelegate to
 * report back to, the Lobby and its LobbyEventLog to show, one show method per display state,
 * hiding, and per-option availability.
 */
package com.taldedor.quantro.view.lobby;

import com.taldedor.quantro.lobby.Lobby;
import com.taldedor.quantro.lobby.LobbyEventLog;
import com.taldedor.quantro.sound.GameSounds;
import com.taldedor.quantro.view.colors.ColorScheme;
import com.taldedor.quantro.view.options.OptionAvailability;

public interface LobbyView {
	
	/* ==============================
	 * 
	 * Setup / destruction
	 * 
	 * ==============================
	 */
	
	public void reset();
	
	public void setColorScheme(ColorScheme scheme);
	public void setSoundControls(boolean sound);
	public void setSoundPool(GameSounds sounds);
	public void setAndroidBeamIsEnabled(boolean shouldEnableAndroidBeam);
	
	/* ==============================
	 * 
	 * Delegate updates
	 * 
	 * ==============================
	 */
	
	public void setDelegate(LobbyDelegate delegate);
	
	public void setIsHost(boolean generateForHost);
	
	public void setIsWifiOnly(boolean only);
	
	public void setLobby(Lobby lobby);
	public void setLobbyLog(LobbyEventLog log);
	
	/* ==============================
	 * 
	 * Updating state
	 * 
	 * ==============================
	 */
	
	public void showWaiting();
	/**
	 * Each show method names one display state, and the interface sets no order among them, so
	 * callers choose which to call and when.
	 */
	public void showConnecting();
	public void showReady();
	public void showError();
	public void showDisconnected();
	public void showStarting();
	public void showFinished();
		
	public void hideLobby();
	
	public void setOptionAvailability(int optn, OptionAvailability availClient);
	

}
