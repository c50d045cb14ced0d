package com.taldedor.quantro.lobby;

import com.taldedor.quantro.communications.connection.AbstractConnection;
import com.taldedor.quantro.communications.nonce.Nonce;

import java.io.Serializable;
import java.net.SocketAddress;

/**
 * Receives lobby events. LobbyClientCommunications holds it only through a weak reference, so the
 * caller must keep a strong reference, or incoming messages go unhandled.
 */
public interface LobbyClientDelegate {

	public void onLobbyFinished();

	public void onPlayerLeft(int playerSlot);

	//
	// Player status changed.
	//
	public void onPlayerStatusChanged(int playerSlot, int status);

	// a game was launched
	public void onGameLaunch(int gameId, int gameMode,
							 boolean[] players);

	// a game was launched, with an expected nonce, peer nonce and address
	public void onGameLaunchWithPeerNonce(int gameId, int gameMode,
										  boolean[] players,
										  Nonce expectedNonce,
										  Nonce expectedPeerNonce,
										  SocketAddress address);

	// a game was launched, with an expected nonce and address
	public void onGameLaunchDirect(int gameId, int gameMode,
								   boolean[] players,
								   Nonce expectedNonce,
								   SocketAddress address);

	// an authentication token associated with a game mode's Id has arrived.
	public void onAuthTokenReceived(int gameModeId, Serializable authToken);

	/**
	 * The name arrives as sent, never null. Unlike names stored in the Lobby, it isn't clamped to
	 * 32 characters.
	 */
	public void onNameReceived(int playerSlot, String name);

	public void onCommunicationsAttached(AbstractConnection connection);

	// we were welcomed by the server
	public void onWelcomed();

	// a lobby size change was received
	public void onLobbySizeChanged(int newSize);

	/**
	 * Called only after validation, so expectedNonce and address are non-null and gameId and
	 * gameMode are non-negative.
	 */
	public void onGameLaunchHosted(int gameId, int gameMode,
								   boolean[] players,
								   Nonce expectedNonce,
								   SocketAddress address);

	public void onGameModeMessage(int gameModeId, String message);

	// the server did not welcome us, or removed us
	public void onNotWelcome();

	// client slot assigned.
	public void onSlotAssigned(int slot);

	public void onGameLaunchRelayed(int gameId, int gameMode,
									boolean[] players,
									Nonce expectedNonce,
									SocketAddress address);

	// a player was kicked
	public void onKicked(int playerSlot, String message);

	public long getTimeoutMillis();

	//
	// A server request for authentication, identifying a particular
	// game mode ID, has been received.
	//
	public void onAuthTokenRequested(int gameModeId);

	public int getCurrentSlot();

	public void onConnectionEnded();
	
}
