package com.taldedor.quantro.model.multiplayer;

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
}
