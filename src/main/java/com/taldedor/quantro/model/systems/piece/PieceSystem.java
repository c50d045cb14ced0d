package com.taldedor.quantro.model.systems.piece;

import com.taldedor.quantro.core.BlockCodes;
import com.taldedor.quantro.core.CellRules;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.pieces.Offset;
import com.taldedor.quantro.model.pieces.Piece;
import com.taldedor.quantro.model.pieces.history.PieceHistory;
import com.taldedor.quantro.model.state.GameSystem;

import java.io.Serializable;

/**
 * Makes pieces and keeps the one in motion. A type is one of the seven four-block shapes, in
 * pane 0 (types 0-6), pane 1 (7-13) or both panes (14-20); a one-pane mode uses types 0-6.
 */
public class PieceSystem implements GameSystem {

	public static final int SHAPES = 7;

	// Each shape's blocks as (column, row) pairs.
	private static final int[][] BLOCKS = {
			{0, 0, 1, 0, 2, 0, 3, 0},	// I
			{0, 0, 1, 0, 0, 1, 1, 1},	// O
			{0, 0, 1, 0, 2, 0, 1, 1},	// T
			{0, 0, 1, 0, 1, 1, 2, 1},	// S
			{1, 0, 2, 0, 0, 1, 1, 1},	// Z
			{0, 0, 1, 0, 2, 0, 2, 1},	// L
			{0, 0, 1, 0, 2, 0, 0, 1}	// J
	};

	/**
	 * The piece in motion (type -1: none yet, or locked), where it is, and whether one could not
	 * enter (the game is over).
	 */
	public static class Falling implements Serializable {
		private static final long serialVersionUID = 1L;
		public int type = -1;
		public int rotation;
		public Piece piece = new Piece();
		public Offset pos = new Offset();
		public boolean holdUsed;
		public boolean over;
		public PieceHistory history;
	}

	private final int panes;
	private Falling state = new Falling();

	public PieceSystem(GameInformation info, CellRules rules, int panes, PieceHistory history) {
		this.panes = panes;
		state.history = history;
	}

	public int types() {
		return panes == 2 ? 3 * SHAPES : SHAPES;
	}

	public Falling falling() {
		return state;
	}

	/**
	 * The same shape in the other pane; a piece in both panes stays.
	 */
	public int flipped(int type) {
		return type < SHAPES ? type + SHAPES : type < 2 * SHAPES ? type - SHAPES : type;
	}

	/**
	 * Makes 'p' the piece of the given type, turned a quarter clockwise 'rotation' times, with
	 * its box at (0, 0).
	 */
	public void build(Piece p, int type, int rotation) {
		if (p.cells == null)
			p.cells = new byte[2][4][4];
		for (byte[][] plane : p.cells)
			for (byte[] row : plane)
				java.util.Arrays.fill(row, BlockCodes.EMPTY);
		int[] b = BLOCKS[type % SHAPES];
		int[] xy = new int[8];
		int minX = 0, minY = 0;
		for (int i = 0; i < 8; i += 2) {
			int x = b[i], y = b[i + 1];
			for (int k = 0; k < rotation; k++) {
				int t = x;
				x = y;
				y = -t;
			}
			xy[i] = x;
			xy[i + 1] = y;
			minX = Math.min(minX, x);
			minY = Math.min(minY, y);
		}
		byte code = (byte) (BlockCodes.SOLID_RANGE_FIRST + type % SHAPES);
		for (int i = 0; i < 8; i += 2)
			for (int l = 0; l < 2; l++)
				if (type / SHAPES == l || type / SHAPES == 2)
					p.cells[l][xy[i + 1] - minY][xy[i] - minX] = code;
		p.updateBounds();
	}

	/**
	 * Builds the piece in motion again from its type and rotation.
	 */
	public void refresh() {
		if (state.type >= 0)
			build(state.piece, state.type, state.rotation);
	}

	@Override
	public Serializable getState() {
		return state;
	}

	@Override
	public GameSystem setState(Serializable s) {
		state = (Falling) s;
		return this;
	}

	@Override
	public GameSystem getFinalizedSystem() {
		return this;
	}
}
