package com.taldedor.quantro.lobby;

import com.taldedor.quantro.communications.nonce.Nonce;

import java.io.Serializable;
import java.net.SocketAddress;

/**
 * The owner of a hosted lobby (LobbyCoordinator), asked by the lobby's thread for game servers,
 * mode descriptions and auth token rules. Held weakly.
 */
public interface LobbyDelegate {

	/**
	 * Finds a game server for a launch of mode by the players flagged (their nonces and addresses
	 * by slot), and sets the coordinator's gameSettings to its address and gameExtras to the
	 * game's nonce. False if there is none.
	 */
	public boolean requestGameServer(LobbyCoordinator coordinator, int mode, boolean[] players,
			Nonce[] playerNonces, SocketAddress[] addresses);

	public boolean requiresAuthToken(int mode);

	public String getGameModeInfo(LobbyCoordinator coordinator, int mode);

	public boolean isAuthTokenValid(int mode, Serializable token);
}
