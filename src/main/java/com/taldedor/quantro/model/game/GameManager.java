package com.taldedor.quantro.model.game;

import com.taldedor.quantro.engine.actioncycle.ActionCycle;
import com.taldedor.quantro.communications.connection.AbstractConnection;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.model.multiplayer.ClientCommunications;
import com.taldedor.quantro.model.multiplayer.ClientCommunications2;
import com.taldedor.quantro.model.multiplayer.ClientCommunicationsDelegate;
import com.taldedor.quantro.model.multiplayer.NoOpClientCommunications;

/**
 * A game session: a local single-player game of the settings given (or resumed from a saved
 * result), its action cycle, and the communications that play it with no peers; or a
 * multiplayer game, whose players' games are carried by a ClientCommunications2 connected to
 * the game server.
 */
public class GameManager implements ClientCommunicationsDelegate {

	private final GameSettings settings;
	private final Game game;
	private final ClientCommunications cc;
	public final ActionCycle cycle;
	/**
	 * The first other player's game in a multiplayer game; null in a local one.
	 */
	public final ActionCycle other;
	/**
	 * Run on the communications' thread: every player is there, a player has quit, the
	 * connection to the game server is down.
	 */
	private Runnable onReady, onQuit, onDown;

	public GameManager(GameSettings settings, GameResult saved) {
		this.settings = settings;
		cc = new NoOpClientCommunications();
		game = new Game(new GameInformation(settings).finalizeConfiguration());
		if (saved != null)
			saved.restore(game);
		cycle = new ActionCycle(cc, 0, game);
		other = null;
		cc.delegate = this;
	}

	/**
	 * A multiplayer game of 'players' players, this one in 'slot', played through 'connection'
	 * (not yet connected) to the game of 'nonce' as the player of 'personal' and 'name'.
	 */
	public GameManager(GameSettings settings, int slot, int players, AbstractConnection connection, Nonce nonce,
			Nonce personal, String name, Runnable onReady, Runnable onQuit, Runnable onDown) {
		this.settings = settings;
		this.onReady = onReady;
		this.onQuit = onQuit;
		this.onDown = onDown;
		cc = new ClientCommunications2();
		for (int i = 0; i < players; i++) {
			ActionCycle c = new ActionCycle(cc, i, new Game(new GameInformation(settings).finalizeConfiguration()));
			c.setLocalPlayer(i == slot);
			c.setOutgoing(i == slot);
		}
		cycle = cc.actionCycles[slot];
		other = cc.actionCycles[slot == 0 ? 1 : 0];
		game = cycle.getGame();
		cc.nonce = nonce;
		cc.personalNonce = personal;
		cc.name = name;
		cc.playerNames = new String[players];
		cc.delegate = this;
		cc.attach(connection);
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
		return other == null ? null : new GameResult(other.getGame());
	}

	/**
	 * The players' names as the game server gave them, by slot; null in a local game.
	 */
	public String[] getNames() {
		return cc.playerNames;
	}

	public boolean hasSpecialEnding() {
		return other != null;
	}

	public boolean hasStandardEnding() {
		return true;
	}

	// A local game hears nothing it must act on: the game view plays and draws it. A multiplayer
	// game hears when its connection is down, and tries again after a second.
	public void ccd_connectionStatusChanged(ClientCommunications cc, int status) {
		if (status >= 4 && onDown != null)
			onDown.run();
	}
	public void ccd_messageHandlingFailed(ClientCommunications cc) { }
	public long ccd_getReconnectDelay(ClientCommunications cc) { return 1000; }
	public void ccd_messageInitialState(ClientCommunications cc) { }
	public void ccd_messageStart(ClientCommunications cc, int players) { }
	public void ccd_messageCountdown(ClientCommunications cc, int remaining) { }
	public void ccd_messagePaused(ClientCommunications cc, boolean[] pausedBy) { }
	public void ccd_messageGo(ClientCommunications cc) { }
	public void ccd_moved(ClientCommunications cc, int player) { }
	public void ccd_levelUp(ClientCommunications cc, int player) { }
	public void ccd_reset(ClientCommunications cc, int player) { }
	public void ccd_updateRequested(ClientCommunications cc, boolean[] players) { }

	// What the game server tells a multiplayer game.
	public Game getGame(ClientCommunications cc, int player) {
		return player >= 0 && player < cc.actionCycles.length && cc.actionCycles[player] != null
				? cc.actionCycles[player].getGame() : null;
	}
	public void onPlayersAdded(ClientCommunications cc, boolean[] players) { }
	public void onPlayersRemoved(ClientCommunications cc, boolean[] players) { }
	public void onPlayersAcquired(ClientCommunications cc, boolean[] players) { }
	public void onGameOver(ClientCommunications cc) {
		onQuit.run();
	}
	public void onPlayerSlotAssigned(ClientCommunications cc, int slot) { }
	public void onNonceReceived(ClientCommunications cc, Nonce nonce) { }
	public void onPersonalNonceReceived(ClientCommunications cc, int player, Nonce nonce) { }
	public void onPlayerNameReceived(ClientCommunications cc, int player, String name) {
		if (player >= 0 && player < cc.playerNames.length)
			cc.playerNames[player] = name;
	}
	/**
	 * Another player has left the game (lost it, or quit): it is over.
	 */
	public void onPlayerQuit(ClientCommunications cc, int player) {
		if (player != cc.playerSlot)
			onQuit.run();
	}
	public void onPlayerMessage(ClientCommunications cc, int player, String message) { }
	public void onDisconnected(ClientCommunications cc) { }
	public void onReady(ClientCommunications cc) {
		onReady.run();
	}
}
