package com.taldedor.quantro.model.multiplayer;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.model.game.Game;

/**
 * What a ClientCommunications tells the game screen: its connection, the messages that start,
 * pause and resume the game, and what happens in it.
 */
public interface ClientCommunicationsDelegate {

	/**
	 * @param status 1 connecting, 2 connect failed, 3 connected, 4 disconnected, 5 lost, 6 closed
	 */
	void ccd_connectionStatusChanged(ClientCommunications cc, int status);

	void ccd_messageHandlingFailed(ClientCommunications cc);

	long ccd_getReconnectDelay(ClientCommunications cc);

	void ccd_messageInitialState(ClientCommunications cc);

	void ccd_messageStart(ClientCommunications cc, int players);

	void ccd_messageCountdown(ClientCommunications cc, int remaining);

	void ccd_messagePaused(ClientCommunications cc, boolean[] pausedBy);

	void ccd_messageGo(ClientCommunications cc);

	void ccd_moved(ClientCommunications cc, int player);

	void ccd_levelUp(ClientCommunications cc, int player);

	void ccd_reset(ClientCommunications cc, int player);

	void ccd_updateRequested(ClientCommunications cc, boolean[] players);

	// What the game server tells a network game (ClientThread).

	/**
	 * The game of player 'player', which a full synchronization sets; null if there is none.
	 */
	Game getGame(ClientCommunications cc, int player);

	void onPlayersAdded(ClientCommunications cc, boolean[] players);

	void onPlayersRemoved(ClientCommunications cc, boolean[] players);

	void onPlayersAcquired(ClientCommunications cc, boolean[] players);

	void onGameOver(ClientCommunications cc);

	void onPlayerSlotAssigned(ClientCommunications cc, int slot);

	void onNonceReceived(ClientCommunications cc, Nonce nonce);

	void onPersonalNonceReceived(ClientCommunications cc, int player, Nonce nonce);

	void onPlayerNameReceived(ClientCommunications cc, int player, String name);

	void onPlayerQuit(ClientCommunications cc, int player);

	void onPlayerMessage(ClientCommunications cc, int player, String message);

	void onDisconnected(ClientCommunications cc);

	/**
	 * Every player of the game is there; the game may go on.
	 */
	void onReady(ClientCommunications cc);
}
