package com.taldedor.quantro.model.game;

import com.taldedor.quantro.engine.actioncycle.ActionCycle;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.model.multiplayer.ClientCommunications;
import com.taldedor.quantro.model.multiplayer.ClientCommunicationsDelegate;
import com.taldedor.quantro.model.multiplayer.NoOpClientCommunications;

/**
 * A local single-player game session: the game of the settings given (or resumed from a saved
 * result), its action cycle, and the communications that play it with no peers.
 */
public class GameManager implements ClientCommunicationsDelegate {

	private final GameSettings settings;
	private final Game game;
	private final NoOpClientCommunications cc = new NoOpClientCommunications();
	public final ActionCycle cycle;

	public GameManager(GameSettings settings, GameResult saved) {
		this.settings = settings;
		game = new Game(new GameInformation(settings).finalizeConfiguration());
		if (saved != null)
			saved.restore(game);
		cycle = new ActionCycle(cc, 0, game);
		cc.delegate = this;
	}

	public void start() {
		cc.start();
	}

	public void stop() {
		cc.stop();
	}

	public Game getGame() {
		return game;
	}

	public GameSettings getSettings() {
		return settings;
	}

	/**
	 * The local player's result, with the state to resume from.
	 */
	public GameResult getResult() {
		return new GameResult(game);
	}

	/**
	 * The other player's result; a single-player game has none.
	 */
	public GameResult getOtherResult() {
		return null;
	}

	public boolean hasSpecialEnding() {
		return false;
	}

	public boolean hasStandardEnding() {
		return true;
	}

	// A local game hears nothing it must act on: the game view plays and draws it.
	public void ccd_connectionStatusChanged(ClientCommunications cc, int status) { }
	public void ccd_messageHandlingFailed(ClientCommunications cc) { }
	public long ccd_getReconnectDelay(ClientCommunications cc) { return 0; }
	public void ccd_messageInitialState(ClientCommunications cc) { }
	public void ccd_messageStart(ClientCommunications cc, int players) { }
	public void ccd_messageCountdown(ClientCommunications cc, int remaining) { }
	public void ccd_messagePaused(ClientCommunications cc, boolean[] pausedBy) { }
	public void ccd_messageGo(ClientCommunications cc) { }
	public void ccd_moved(ClientCommunications cc, int player) { }
	public void ccd_levelUp(ClientCommunications cc, int player) { }
	public void ccd_reset(ClientCommunications cc, int player) { }
	public void ccd_updateRequested(ClientCommunications cc, boolean[] players) { }
	// Nor what a game server tells a network game.
	public Game getGame(ClientCommunications cc, int player) { return null; }
	public void onPlayersAdded(ClientCommunications cc, boolean[] players) { }
	public void onPlayersRemoved(ClientCommunications cc, boolean[] players) { }
	public void onPlayersAcquired(ClientCommunications cc, boolean[] players) { }
	public void onGameOver(ClientCommunications cc) { }
	public void onPlayerSlotAssigned(ClientCommunications cc, int slot) { }
	public void onNonceReceived(ClientCommunications cc, Nonce nonce) { }
	public void onPersonalNonceReceived(ClientCommunications cc, int player, Nonce nonce) { }
	public void onPlayerNameReceived(ClientCommunications cc, int player, String name) { }
	public void onPlayerQuit(ClientCommunications cc, int player) { }
	public void onPlayerMessage(ClientCommunications cc, int player, String message) { }
	public void onDisconnected(ClientCommunications cc) { }
	public void onReady(ClientCommunications cc) { }
}
