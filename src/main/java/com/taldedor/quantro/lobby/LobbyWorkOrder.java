package com.taldedor.quantro.lobby;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.web.WebResponse;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The server's grant for a change to a lobby ("order": open, maintain or open_game): the lobby's
 * nonce and edit key, and for a game the game's. Confirming sends it back with the change.
 */
public class LobbyWorkOrder {

	private final String order;
	private final Nonce lobbyNonce;
	private final Nonce editKey;
	private final String xl;
	private final String gameNonce;
	private final String gameKey;

	/**
	 * @param requester the LobbyOpener or MutableInternetLobby that asked for it.
	 * @throws IllegalArgumentException if the reply holds no order with a lobby nonce and key.
	 */
	LobbyWorkOrder(Object requester, WebResponse response) {
		order = response.getString("order");
		try {
			lobbyNonce = new Nonce(response.getString("nonce"));
			editKey = new Nonce(response.getString("key"));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		if (order == null)
			throw new IllegalArgumentException("No order");
		xl = response.getString("xl");
		gameNonce = response.getString("game_nonce");
		gameKey = response.getString("game_key");
	}

	/**
	 * Whether the order holds all it needs to be confirmed.
	 */
	public boolean isValid() {
		return !isOpenGame() || (gameNonce != null && gameKey != null);
	}

	/**
	 * Waits up to millis for the order to become valid; the server grants it whole, so this
	 * only passes the time.
	 */
	public void waitFor(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public boolean isOpenRequest() {
		return "open".equals(order);
	}

	public boolean isMaintain() {
		return "maintain".equals(order);
	}

	public boolean isOpenGame() {
		return "open_game".equals(order);
	}

	public Nonce getLobbyNonce() {
		return lobbyNonce;
	}

	public Nonce getLobbyEditKey() {
		return editKey;
	}

	public String getXlKey() {
		return xl;
	}

	public String getGameNonce() {
		return gameNonce;
	}

	public String getGameEditKey() {
		return gameKey;
	}

	public void putParameters(Hashtable params) {
		params.put("order", order);
		params.put("nonce", lobbyNonce);
		params.put("key", editKey);
		if (xl != null)
			params.put("xl", xl);
		if (gameNonce != null)
			params.put("game_nonce", gameNonce);
		if (gameKey != null)
			params.put("game_key", gameKey);
	}
}
