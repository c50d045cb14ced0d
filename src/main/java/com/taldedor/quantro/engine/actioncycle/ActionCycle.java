package com.taldedor.quantro.engine.actioncycle;

import com.taldedor.quantro.model.descriptors.actioncycle.ActionCycleStateDescriptor;
import com.taldedor.quantro.model.descriptors.actioncycle.ActionSubDescriptor;
import com.taldedor.quantro.model.game.Game;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.model.multiplayer.ClientCommunications;
import com.taldedor.quantro.model.pieces.Offset;
import com.taldedor.quantro.model.pieces.Piece;
import com.taldedor.quantro.model.systems.action.ActionSystem;
import com.taldedor.quantro.model.systems.piece.PieceSystem;
import com.taldedor.quantro.model.systems.timing.AbstractTimingSystem;

import java.util.ArrayList;

/**
 * Plays one player's game, a step at a time: a piece enters, takes the player's input, falls
 * and locks as the timing system says; a piece that can't enter ends the game. Its
 * ClientCommunications hears of each event, and takes the game's state (described in an
 * ActionCycleStateDescriptor) and the field after each lock (an ActionSubDescriptor).
 * <p>
 * In a network game the cycle of the local player is played and its state sent out (outgoing);
 * the cycles of the others only take the states received for them.
 */
public class ActionCycle {

	private final ClientCommunications cc;
	private final Game game;
	private final ActionCycleStateDescriptor described = new ActionCycleStateDescriptor(1, 1);
	private final ArrayList<ActionSubDescriptor> deltas = new ArrayList<ActionSubDescriptor>();
	private final Offset trialPos = new Offset();
	private Piece trial = new Piece();
	private boolean local = true;
	private boolean outgoing = false;
	private boolean pendingOutgoing = false;
	private double progress = 0;

	/**
	 * Takes the place of player 'slot' in the communications' action cycles.
	 */
	public ActionCycle(ClientCommunications cc, int slot, Game game) {
		this.cc = cc;
		this.game = game;
		cc.actionCycles[slot] = this;
	}

	public Game getGame() {
		return game;
	}

	public boolean isGameOver() {
		return game.fallingCells.falling().over;
	}

	/**
	 * Plays the game on by 'dt' seconds.
	 */
	public synchronized void advance(double dt) {
		PieceSystem.Falling f = game.fallingCells.falling();
		if (f.over || !local)
			return;
		progress += dt;
		AbstractTimingSystem timing = game.timing;
		byte[][][] field = game.board.field();
		boolean changed = false;
		timing.advanceTimers(dt);

		if (f.type < 0) {
			int type = f.history.peek();
			game.fallingCells.build(f.piece, type, 0);
			game.spawn.entry(f.piece, f.pos);
			if (!timing.isEnterDue(f.piece, f.pos) || !timing.allowsEnter(f.piece, f.pos)) {
				cc.onCycle(this, game, false, false);
				return;
			}
			f.type = f.history.next();
			f.rotation = 0;
			f.holdUsed = false;
			if (!enter(f))
				return;
			changed = true;
		}

		ActionSystem.Inputs in = game.actions.take();
		int mode = game.info.mode;
		if (in.hold && !f.holdUsed && ModeRegistry.hasFirstOption(mode) && timing.allowsHold(f.piece)) {
			int held = f.history.hold(f.type);
			f.type = held >= 0 ? held : f.history.next();
			f.rotation = 0;
			f.holdUsed = true;
			game.fallingCells.build(f.piece, f.type, 0);
			game.spawn.entry(f.piece, f.pos);
			if (!enter(f))
				return;
			timing.onPieceHeld(f.piece, f.pos);
			changed = true;
		}
		boolean moved = false;
		for (int i = 0; i < Math.abs(in.shift) && timing.allowsShift(f.piece, Integer.signum(in.shift)); i++) {
			if (!place(f, f.type, f.rotation, f.pos.x + Integer.signum(in.shift), f.pos.y, false))
				break;
			timing.onPieceMoved(f.piece, f.pos);
			moved = true;
		}
		if (in.rotate != 0 && timing.allowsRotateAt(f.piece)
				&& place(f, f.type, ((f.rotation + in.rotate) % 4 + 4) % 4, f.pos.x, f.pos.y, true)) {
			timing.onPieceRotated(f.piece, f.pos);
			moved = true;
		}
		if (in.flip && ModeRegistry.hasSecondOption(mode)
				&& place(f, game.fallingCells.flipped(f.type), f.rotation, f.pos.x, f.pos.y, false)) {
			timing.onPieceMoved(f.piece, f.pos);
			moved = true;
		}
		if (moved)
			cc.onMove(this, game);

		if (in.hardDrop && timing.allowsDrop(f.pos)) {
			while (!game.unlock.collides(field, f.piece, f.pos))
				f.pos.y--;
			timing.onPieceMoved(f.piece, f.pos);
			lock(f, field);
		} else {
			if (timing.isFallDue() || (in.softDrop && timing.isSoftDropDue())) {
				if (!game.unlock.collides(field, f.piece, f.pos)) {
					f.pos.y--;
					timing.onPieceMoved(f.piece, f.pos);
				} else
					timing.onPieceRested(f.pos);
			}
			if (game.unlock.collides(field, f.piece, f.pos) && timing.isLockDue(field, f.piece, f.pos))
				lock(f, field);
		}
		cc.onCycle(this, game, changed || moved || f.type < 0, false);
	}

	/**
	 * The piece of 'f', built and at its entry, enters, or the game ends if it can't.
	 */
	private boolean enter(PieceSystem.Falling f) {
		if (!fits(f.piece, f.pos)) {
			f.over = true;
			cc.onGameOver(this, game, true);
			return false;
		}
		game.timing.onPieceReset(f.piece, f.pos);
		game.timing.onPieceSpawned(f.piece);
		return true;
	}

	/**
	 * Whether 'p' at 'at' lies in the field and overlaps no block of its panes. (A piece
	 * overlaps at 'at' exactly where it would collide one row higher.)
	 */
	private boolean fits(Piece p, Offset at) {
		byte[][][] field = game.board.field();
		if (at.x < 0 || at.y < 0 || at.x + p.max.x - p.min.x > field[0][0].length || at.y + p.max.y - p.min.y > field[0].length)
			return false;
		trialPos.set(at.x, at.y + 1);
		boolean collides = game.unlock.collides(field, p, trialPos);
		return !collides;
	}

	/**
	 * Makes the piece of 'f' the given type and rotation at (x, y), if it fits there; with
	 * 'keepCentre' its box keeps the centre it had (as near as whole cells allow).
	 */
	private boolean place(PieceSystem.Falling f, int type, int rotation, int x, int y, boolean keepCentre) {
		game.fallingCells.build(trial, type, rotation);
		if (keepCentre) {
			x += ((f.piece.max.x - f.piece.min.x) - (trial.max.x - trial.min.x)) / 2;
			y += ((f.piece.max.y - f.piece.min.y) - (trial.max.y - trial.min.y)) / 2;
		}
		Offset at = new Offset().set(x, y);
		if (!fits(trial, at))
			return false;
		Piece was = f.piece;
		f.piece = trial;
		trial = was;
		f.type = type;
		f.rotation = rotation;
		f.pos.set(at);
		return true;
	}

	private void lock(PieceSystem.Falling f, byte[][][] field) {
		int level = game.info.level;
		game.timing.onPieceLanded(f.pos);
		int rows = game.trigger.onPieceLocked(f.piece, f.pos);
		game.timing.onPiecePlaced(field, f.piece, f.pos);
		f.type = -1;
		if (rows > 0) {
			game.timing.onLinesCleared(game.clear.lines, game.clear.cleared);
			cc.onLineClear(this, game, false);
		}
		if (game.info.level > level)
			cc.onLevelUp(this);
		ActionSubDescriptor delta = new ActionSubDescriptor(field[0].length, field[0][0].length);
		for (int l = 0; l < 2; l++)
			for (int r = 0; r < field[l].length; r++)
				System.arraycopy(field[l][r], 0, delta.cells[l][r], 0, field[l][r].length);
		deltas.add(delta);
		cc.writeState(this);
		if (outgoing) {
			pendingOutgoing = true;
			cc.onPacketReceived(this);
		}
	}

	/**
	 * The seconds of play so far.
	 */
	public double getProgress() {
		return progress;
	}

	/**
	 * Whether this cycle plays the local player's game; one that does not only takes the states
	 * received for it.
	 */
	public void setLocalPlayer(boolean local) {
		this.local = local;
	}

	/**
	 * Whether the state is sent out after each lock (ClientCommunications.onPacketReceived
	 * tells that it is ready, readOutgoing takes it).
	 */
	public void setOutgoing(boolean outgoing) {
		this.outgoing = outgoing;
	}

	/**
	 * Writes the state waiting to be sent into 'buf' (or drops it, if 'buf' is null); returns
	 * its length, 0 if none was waiting.
	 */
	public synchronized int readOutgoing(byte[] buf, int off, int bound) {
		if (!pendingOutgoing)
			return 0;
		pendingOutgoing = false;
		return buf == null ? 0 : writeStateToBytes(buf, off, bound);
	}

	/**
	 * The game was set to a full state from the server; what was waiting to be handed on is
	 * out of date.
	 */
	public synchronized void markSynchronized() {
		deltas.clear();
		pendingOutgoing = false;
	}

	public void receiveOccupancy(ActionCycleStateDescriptor d) {
		applyState(d);
	}

	public synchronized void receiveCellState(ActionSubDescriptor cells) {
		byte[][][] field = game.board.field();
		for (int l = 0; l < 2; l++)
			for (int r = 0; r < field[l].length; r++)
				System.arraycopy(cells.cells[l][r], 0, field[l][r], 0, field[l][r].length);
	}

	/**
	 * Takes a state in the byte form that writeStateToBytes gives.
	 */
	public void receiveData(byte[] buf, int off, int length) {
		applyState(new ActionCycleStateDescriptor(buf, off));
	}

	/**
	 * Moves the oldest field not yet handed on into 'into'; false if there is none.
	 */
	public synchronized boolean drainDelta(ActionSubDescriptor into) {
		if (deltas.isEmpty())
			return false;
		into.copyFrom(deltas.remove(0));
		return true;
	}

	/**
	 * Describes the game in 'd': the field (cells), the piece in motion (pieces: type, rotation,
	 * column, row, hold used), game over and held piece (others) and the game information.
	 */
	public synchronized boolean describeState(ActionCycleStateDescriptor d, boolean complete) {
		byte[][][] field = game.board.field();
		int rows = field[0].length, cols = field[0][0].length;
		if (d.rows != rows || d.columns != cols) {
			d.rows = rows;
			d.columns = cols;
			d.cellStates = new byte[2][rows][cols];
			d.secondCellStates = new byte[2][rows][cols];
		}
		for (int l = 0; l < 2; l++)
			for (int r = 0; r < rows; r++)
				System.arraycopy(field[l][r], 0, d.cellStates[l][r], 0, cols);
		PieceSystem.Falling f = game.fallingCells.falling();
		int[] piece = { f.type, f.rotation, f.pos.x, f.pos.y, f.holdUsed ? 1 : 0 };
		System.arraycopy(piece, 0, d.pieceValues, 0, 5);
		d.otherValues[0] = f.over ? 1 : 0;
		d.otherValues[1] = f.history.getHeld();
		d.gameInformation.copyFrom(game.info);
		d.setAllFlags(true);
		d.hasSecondCells = d.hasSubs = false;
		d.complete = complete;
		return true;
	}

	/**
	 * Sets the game to the parts of the state that 'd' has.
	 */
	public synchronized void applyState(ActionCycleStateDescriptor d) {
		byte[][][] field = game.board.field();
		if (d.hasCells)
			for (int l = 0; l < 2; l++)
				for (int r = 0; r < field[l].length; r++)
					System.arraycopy(d.cellStates[l][r], 0, field[l][r], 0, field[l][r].length);
		PieceSystem.Falling f = game.fallingCells.falling();
		if (d.hasPieces) {
			f.type = d.pieceValues[0];
			f.rotation = d.pieceValues[1];
			f.pos.set(d.pieceValues[2], d.pieceValues[3]);
			f.holdUsed = d.pieceValues[4] != 0;
			game.fallingCells.refresh();
		}
		if (d.hasOthers) {
			f.over = d.otherValues[0] != 0;
			f.history.setHeld(d.otherValues[1]);
		}
		if (d.hasGameInfo)
			game.info.copyFrom(d.gameInformation);
	}

	/**
	 * The length of the state's byte form.
	 */
	public synchronized int getStateByteLength() {
		describeState(described, true);
		return described.writeToBytes(null, 0, Integer.MAX_VALUE);
	}

	/**
	 * Writes the state's byte form (an ActionCycleStateDescriptor); returns its length.
	 */
	public synchronized int writeStateToBytes(byte[] buf, int off, int bound) {
		describeState(described, true);
		return described.writeToBytes(buf, off, bound);
	}
}
