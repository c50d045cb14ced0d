package com.taldedor.quantro.lobby;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.web.WebResponse;

import java.io.Serializable;

/**
 * A game opened in an internet lobby: its nonce, the edit key that lets the host change it, and
 * its status on the server: 0 waiting for its players, 1 under way, 2 over.
 */
public class InternetLobbyGame implements Serializable {

	private static final long serialVersionUID = 1L;

	private Nonce nonce;
	private Nonce editKey;
	private int status;

	/**
	 * The game as the reply describes it (its top-level fields when n < 0, else entry n of its
	 * lists); null if the reply gives no status.
	 */
	public static InternetLobbyGame fromResponse(Nonce gameNonce, Nonce editKey, WebResponse msg, int n) {
		String s = n < 0 ? msg.getString("status") : msg.getString("status", "<L>", n);
		InternetLobbyGame game = new InternetLobbyGame();
		try {
			game.status = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return null;
		}
		game.nonce = gameNonce;
		game.editKey = editKey;
		return game;
	}

	public int getStatus() {
		return status;
	}

	public Nonce getNonce() {
		return nonce;
	}
}
