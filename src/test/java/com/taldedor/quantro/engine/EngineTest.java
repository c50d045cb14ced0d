/*
 * Drives local games through ActionCycle with a fixed seed and a no-op communications object whose
 * delegate records every call, then checks the board and game information after moves, drops and
 * clears. The tests edit the board array and the falling piece directly, queue an action on
 * game.actions, and call advance to let the cycle apply it. Further tests cover custom modes in
 * the mode registry, restoring a saved result, passing state bytes from a local cycle to a remote
 * one, reading an older descriptor, and the text form of IntStack.
 */
package com.taldedor.quantro.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.engine.actioncycle.ActionCycle;
import com.taldedor.quantro.model.descriptors.actioncycle.ActionCycleStateDescriptor;
import com.taldedor.quantro.model.game.Game;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.game.GameResult;
import com.taldedor.quantro.model.game.GameSettings;
import com.taldedor.quantro.model.modes.CustomGameModeSettings;
import com.taldedor.quantro.model.modes.ModeRegistry;
import com.taldedor.quantro.model.multiplayer.ClientCommunications;
import com.taldedor.quantro.model.multiplayer.ClientCommunicationsDelegate;
import com.taldedor.quantro.model.multiplayer.NoOpClientCommunications;
import com.taldedor.quantro.model.systems.piece.PieceSystem;
import com.taldedor.quantro.utils.IntStack;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EngineTest {

	/** Records the delegate calls a game makes. */
	public static class Recorder implements ClientCommunicationsDelegate {
		/**
		 * Each delegate call appends a short tag, some with their arguments, to a synchronized
		 * list so the tags stay intact if calls come from more than one thread;
		 * ccd_getReconnectDelay returns 0 and getGame returns null.
		 */
		public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		public void ccd_connectionStatusChanged(ClientCommunications cc, int status) { calls.add("status" + status); }
		public void ccd_messageHandlingFailed(ClientCommunications cc) { calls.add("failed"); }
		public long ccd_getReconnectDelay(ClientCommunications cc) { return 0; }
		public void ccd_messageInitialState(ClientCommunications cc) { calls.add("initial"); }
		public void ccd_messageStart(ClientCommunications cc, int players) { calls.add("start"); }
		public void ccd_messageCountdown(ClientCommunications cc, int remaining) { calls.add("countdown"); }
		public void ccd_messagePaused(ClientCommunications cc, boolean[] pausedBy) { calls.add("paused"); }
		public void ccd_messageGo(ClientCommunications cc) { calls.add("go"); }
		public void ccd_moved(ClientCommunications cc, int player) { calls.add("moved"); }
		public void ccd_levelUp(ClientCommunications cc, int player) { calls.add("levelUp"); }
		public void ccd_reset(ClientCommunications cc, int player) { calls.add("reset"); }
		public void ccd_updateRequested(ClientCommunications cc, boolean[] players) { calls.add("update"); }
		public Game getGame(ClientCommunications cc, int player) { return null; }
		public void onPlayersAdded(ClientCommunications cc, boolean[] players) { calls.add("added" + Arrays.toString(players)); }
		public void onPlayersRemoved(ClientCommunications cc, boolean[] players) { calls.add("removed"); }
		public void onPlayersAcquired(ClientCommunications cc, boolean[] players) { calls.add("acquired"); }
		public void onGameOver(ClientCommunications cc) { calls.add("gameOver"); }
		public void onPlayerSlotAssigned(ClientCommunications cc, int slot) { calls.add("slot" + slot); }
		public void onNonceReceived(ClientCommunications cc, Nonce nonce) { calls.add("nonce"); }
		public void onPersonalNonceReceived(ClientCommunications cc, int player, Nonce nonce) { calls.add("personalNonce"); }
		public void onPlayerNameReceived(ClientCommunications cc, int player, String name) { calls.add("name" + player + name); }
		public void onPlayerQuit(ClientCommunications cc, int player) { calls.add("quit" + player); }
		public void onPlayerMessage(ClientCommunications cc, int player, String message) { calls.add("message"); }
		public void onDisconnected(ClientCommunications cc) { calls.add("disconnected"); }
		public void onReady(ClientCommunications cc) { calls.add("ready"); }
	}

	/**
	 * Shared by every game a test starts, so the tags from all of them collect in one list.
	 */
	final Recorder recorder = new Recorder();

	/** A started local game of the given settings, with seed 7. */
	ActionCycle start(GameSettings settings) {
		// Seed 7 makes every run deal the same pieces. The cycle is built on the finalized
		// configuration, and the recorder is attached as delegate before cc.start() is called.
		GameInformation info = new GameInformation(settings);
		info.seed = 7;
		NoOpClientCommunications cc = new NoOpClientCommunications();
		ActionCycle cycle = new ActionCycle(cc, 0, new Game(info.finalizeConfiguration()));
		cc.delegate = recorder;
		cc.start();
		return cycle;
	}

	/** Enters a piece (not yet falling) and makes it the given type at the given column. */
	static PieceSystem.Falling enter(ActionCycle cycle, int type, int x) {
		// Advancing 0.3 brings a piece in, and the edits that follow override the type, rotation
		// and column the seed chose.
		cycle.advance(0.3);
		PieceSystem.Falling f = cycle.getGame().fallingCells.falling();
		f.type = type;
		f.rotation = 0;
		f.pos.x = x;
		cycle.getGame().fallingCells.refresh();
		return f;
	}

	/** Fills row 'r' of 'pane' from column 'from' on. */
	static void fill(byte[][][] field, int pane, int r, int from) {
		// Columns before 'from' stay empty, which leaves a gap for a piece to close.
		Arrays.fill(field[pane][r], from, field[pane][r].length, (byte) 1);
	}

	@Test
	public void everyBuiltInModePlaysToATopOut() {
		// Each mode gets a fresh game and may take up to 100000 advances of 1.1 before it must
		// have topped out.
		for (Iterator it = ModeRegistry.iterateAllModeIds(); it.hasNext(); ) {
			int mode = (Integer) it.next();
			ActionCycle cycle = start(new GameSettings(mode));
			int steps = 0;
			while (!cycle.isGameOver() && steps++ < 100000)
				cycle.advance(1.1);
			assertTrue(ModeRegistry.getModeName(mode), cycle.isGameOver());
			byte[][][] field = cycle.getGame().board.field();
			// The board's row count must equal getModeLimitM for the mode.
			assertEquals(mode + ": rows", ModeRegistry.getModeLimitM(mode), field[0].length);
			// Counts the non-zero cells in each pane: pane 0 must hold blocks, and pane 1 holds
			// blocks exactly when the mode has two panes.
			int[] blocks = new int[2];
			for (int l = 0; l < 2; l++)
				for (byte[] row : field[l])
					for (byte b : row)
						blocks[l] += b != 0 ? 1 : 0;
			assertTrue(blocks[0] > 0);
			assertEquals(mode + ": panes", ModeRegistry.numberQPanes(mode) == 2, blocks[1] > 0);
		}
		// Across all modes the recorder saw status 3 and the initial, start and go messages.
		assertTrue(recorder.calls.containsAll(Arrays.asList("status3", "initial", "start", "go")));
	}

	@Test
	public void piecesMoveAndRotateOnlyWhereTheyFit() {
		ActionCycle cycle = start(new GameSettings(ModeRegistry.MODE_SINGLE_RETRO_A));
		PieceSystem.Falling f = enter(cycle, 0, 3);	// I, flat, columns 3-6
		f.pos.y = 16;
		byte[][][] field = cycle.getGame().board.field();
		field[0][16][2] = 1;
		cycle.getGame().actions.shift(-1);
		cycle.advance(0.1);
		assertEquals(3, f.pos.x);
		cycle.getGame().actions.shift(1);
		cycle.advance(0.1);
		assertEquals(4, f.pos.x);
		assertTrue(recorder.calls.contains("moved"));
		field[0][15][5] = 1;	// where the I, standing up, would reach
		// Rotation is refused while that cell is filled, so rotation stays 0, and it succeeds once
		// the cell is cleared.
		cycle.getGame().actions.rotate(1);
		cycle.advance(0.1);
		assertEquals(0, f.rotation);
		field[0][15][5] = 0;
		cycle.getGame().actions.rotate(1);
		cycle.advance(0.1);
		assertEquals(1, f.rotation);
		assertEquals(4, f.piece.max.y);
	}

	@Test
	public void hardDropLocksAndAFullRowClearsAndScores() {
		GameSettings settings = new GameSettings(ModeRegistry.MODE_SINGLE_RETRO_A);
		settings.setRate(1);
		ActionCycle cycle = start(settings);
		byte[][][] field = cycle.getGame().board.field();
		fill(field, 0, 0, 4);
		field[0][1][5] = 1;
		enter(cycle, 0, 0);
		cycle.getGame().actions.hardDrop();
		cycle.advance(0.1);
		GameInformation info = cycle.getGame().info;
		assertEquals(-1, cycle.getGame().fallingCells.falling().type);
		assertEquals(1, info.clears);
		// After the clear, row 1 moves down: its block at column 5 is now in row 0 and row 1 is
		// empty there, and column 0 of row 0 is empty because the cleared row held the I.
		assertEquals(1, field[0][0][5]);
		assertEquals(0, field[0][1][5]);
		assertEquals(0, field[0][0][0]);
		// This one clear gives level 2 and a score of 100, and the level change reaches the
		// delegate.
		assertEquals(2, info.level);
		assertEquals(100, info.score);
		assertTrue(recorder.calls.contains("levelUp"));
	}

	@Test
	public void aRowClearsInOnePaneAndUnsupportedBlocksFall() {
		ActionCycle cycle = start(new GameSettings(ModeRegistry.MODE_SINGLE_QUANTRO_A));
		byte[][][] field = cycle.getGame().board.field();
		fill(field, 0, 0, 4);
		field[1][0][8] = 1;
		field[0][1][8] = 3;
		field[0][2][8] = 3;
		enter(cycle, 0, 0);	// I in pane 0
		cycle.getGame().actions.hardDrop();
		cycle.advance(0.1);
		assertEquals(1, cycle.getGame().info.clears);
		// After the pane-0 clear, the two cells of value 3 each drop one row, while the pane-1
		// block in row 0 is unchanged.
		assertEquals(3, field[0][0][8]);
		assertEquals(3, field[0][1][8]);
		assertEquals(0, field[0][2][8]);
		assertEquals(1, field[1][0][8]);
		assertEquals(0, field[0][0][4]);
	}

	@Test
	public void aRowClearsInBothPanes() {
		ActionCycle cycle = start(new GameSettings(ModeRegistry.MODE_SINGLE_QUANTRO_A));
		byte[][][] field = cycle.getGame().board.field();
		fill(field, 0, 0, 4);
		fill(field, 1, 0, 4);
		enter(cycle, 2 * PieceSystem.SHAPES, 0);	// I in both panes
		cycle.getGame().actions.hardDrop();
		cycle.advance(0.1);
		// Clearing row 0 in both panes counts as two clears and scores 300; afterwards column 5 is
		// empty in both panes.
		assertEquals(2, cycle.getGame().info.clears);
		assertEquals(300, cycle.getGame().info.score);
		assertEquals(0, field[0][0][5] + field[1][0][5]);
	}

	@Test
	public void aCustomModeRegistersFromItsTemplate() {
		ArrayList<CustomGameModeSettings> custom = new ArrayList<CustomGameModeSettings>();
		custom.add(new CustomGameModeSettings(3, 1, false, "Mine", 16, 8));
		ModeRegistry.registerCustomModes(custom);
		try {
			// One custom setting yields three mode ids: 3003, 3004 and 3007. 3003 takes the given
			// name and has two panes, and built-in mode 0 keeps its name.
			assertArrayEquals(new int[] { 3003, 3004, 3007 }, ModeRegistry.getCustomModeIds(true, true));
			assertTrue(ModeRegistry.isCustom(3003));
			assertEquals("Mine", ModeRegistry.getModeName(3003));
			assertEquals(2, ModeRegistry.numberQPanes(3003));
			assertEquals("Quantro A", ModeRegistry.getModeName(0));
			// The board of mode 3003 is 8 columns wide, the last constructor argument above.
			assertEquals(8, start(new GameSettings(3003)).getGame().board.field()[0][0].length);
		} finally {
			// Registering an empty list afterwards removes the custom modes, so other tests see
			// only the built-in ones.
			ModeRegistry.registerCustomModes(new ArrayList<CustomGameModeSettings>());
		}
	}

	/** Plays on with the same input in both; their fields stay equal. */
	static void assertSamePlay(ActionCycle a, ActionCycle b) {
		// Shifts cycle through -1, 0 and 1 on both games, and after each advance the board arrays
		// must be deeply equal.
		for (int i = 0; i < 200; i++) {
			a.getGame().actions.shift(i % 3 - 1);
			b.getGame().actions.shift(i % 3 - 1);
			a.advance(1.1);
			b.advance(1.1);
			assertTrue(Arrays.deepEquals(a.getGame().board.field(), b.getGame().board.field()));
		}
	}

	@Test
	public void savedStateGivesTheSameGame() {
		ActionCycle cycle = start(new GameSettings(ModeRegistry.MODE_SINGLE_QUANTRO_A));
		for (int i = 0; i < 60; i++)
			cycle.advance(1.1);
		ActionCycle copy = start(new GameSettings(ModeRegistry.MODE_SINGLE_QUANTRO_A));
		// The copy gets seed 8, so a matching seed afterwards can only have come from restore.
		copy.getGame().info.seed = 8;
		new GameResult(cycle.getGame()).restore(copy.getGame());
		assertEquals(cycle.getGame().info.seed, copy.getGame().info.seed);
		// Equal fields over 200 more steps check that restore carried everything that decides the
		// next pieces and moves.
		assertSamePlay(cycle, copy);
	}

	@Test
	public void aRemoteGameTakesTheStateSentOut() {
		ActionCycle local = start(new GameSettings(ModeRegistry.MODE_MULTI_QUANTRO_A));
		// remote is marked as not a local player; its falling type stays -1 and its field differs
		// from local's until the bytes go to receiveData.
		local.setOutgoing(true);
		ActionCycle remote = start(new GameSettings(ModeRegistry.MODE_MULTI_QUANTRO_A));
		remote.setLocalPlayer(false);
		byte[] bytes = new byte[local.getStateByteLength()];
		// Both cycles advance until readOutgoing first returns a non-zero count; a second read
		// right after it returns 0.
		while (local.readOutgoing(bytes, 0, bytes.length) == 0) {
			local.advance(1.1);
			remote.advance(1.1);
		}
		assertEquals(0, local.readOutgoing(bytes, 0, bytes.length));
		assertEquals(-1, remote.getGame().fallingCells.falling().type);
		assertFalse(Arrays.deepEquals(local.getGame().board.field(), remote.getGame().board.field()));
		remote.receiveData(bytes, 0, bytes.length);
		assertTrue(Arrays.deepEquals(local.getGame().board.field(), remote.getGame().board.field()));
		assertEquals(local.getGame().fallingCells.falling().pos.y, remote.getGame().fallingCells.falling().pos.y);
	}

	@Test
	public void anOlderDescriptorVersionIsRead() {
		// version 1, 2 x 3; no cells; pieces (5 x int and flag) with 9 first; no others, info, subs; complete
		byte[] v1 = { 0, 0, 0, 1, 2, 3, 0, 1, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 1 };
		// The descriptor is read from offset 0 of the array.
		ActionCycleStateDescriptor d = new ActionCycleStateDescriptor(v1, 0);
		assertEquals(3, d.getColumns());
		assertEquals(9, d.pieceValues[0]);
		assertTrue(d.complete);
	}

	@Test
	public void anEmptyIntStackPrintsAndParses() {
		// The empty stack prints as 0 and a colon, and that text parses back to size 0; pop on the
		// stack parsed from '2:4,5' gives 5, the last value written.
		assertEquals("0:", new IntStack().toString());
		assertEquals(0, new IntStack("0:").size());
		IntStack s = new IntStack("2:4,5");
		assertEquals(5, s.pop());
	}
}
