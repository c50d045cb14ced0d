package com.taldedor.quantro.model.multiplayer;

import com.taldedor.quantro.communications.connection.AbstractConnection;
import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.engine.actioncycle.ActionCycle;
import com.taldedor.quantro.model.game.Game;
import com.taldedor.quantro.model.game.GameSettings;

/**
 * Carries the games of a match between the players' action cycles (one per player slot) and
 * tells its delegate what happens. The action cycles call the callbacks below; a subclass
 * overrides those it acts on.
 */
public abstract class ClientCommunications {

	public ActionCycle[] actionCycles;
	/**
	 * The game's nonce and this player's own, which the game server asks for.
	 */
	public Nonce nonce;
	public Nonce personalNonce;
	public String name;
	public int playerSlot = -1;
	public ClientCommunicationsDelegate delegate;
	/**
	 * The connection to the game server; null for a local game.
	 */
	public AbstractConnection connection;
	public GameSettings gameSettings;
	public String[] playerNames;
	public int[] playerStatuses;

	public ClientCommunications() {
	}

	public abstract void start();

	public abstract void stop();

	public abstract void setPaused(boolean paused);

	public void waitUntilStopped() {
		join();
	}

	/**
	 * Takes the connection to the game server (not yet connected); start() connects it.
	 */
	public ClientCommunications attach(AbstractConnection connection) {
		this.connection = connection;
		return this;
	}

	/**
	 * Waits for the communication's own threads to end.
	 */
	public void join() {
	}

	// Callbacks of the local game.

	public void writeState(ActionCycle action) {}
	public void onMove(ActionCycle action, Game game) {}
	public void onLineClear(ActionCycle action, Game game, boolean garbage) {}
	public void onGameOver(ActionCycle action, Game game, boolean topOut) {}
	public void onCycle(ActionCycle action, Game game, boolean updateState, boolean skipState) {}
	public void onLevelUp(ActionCycle action) {}
	public void onReset(ActionCycle action) {}
	public void onUpdateRequest(ActionCycle action) {}
	public void drainDeltas(ActionCycle action) {}
	public void reportLatency(ActionCycle action, double latency) {}

	// Callbacks of the network game.

	public void onAck(ActionCycle action) {}
	public void onSyncAck(ActionCycle action, Game game, boolean accepted) {}
	public void onPacketReceived(ActionCycle action) {}
	public void onProgress(ActionCycle action, double remaining) {}
	public void onFullSyncReceived(ActionCycle action, Game game) {}
	public void onSyncReceived(ActionCycle action, Game game, boolean legal) {}
	public void onPacketDrained(ActionCycle action, Game game, boolean received, boolean synced) {}
	public void onDrain(ActionCycle action) {}
	public void onRecovery(ActionCycle action) {}
	public void onEnd(ActionCycle action) {}
}
