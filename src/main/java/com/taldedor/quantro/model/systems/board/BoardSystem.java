package com.taldedor.quantro.model.systems.board;

import com.taldedor.quantro.core.CellRules;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.state.GameSystem;
import com.taldedor.quantro.utils.ArrayUtils;

import java.io.Serializable;

/**
 * Owns the field of locked blocks, [pane][row][col] with row 0 at the bottom. Its state is the
 * field itself.
 */
public class BoardSystem implements GameSystem {

	private byte[][][] field;

	public BoardSystem(GameInformation info, CellRules rules, int rows, int cols) {
		field = new byte[2][rows][cols];
	}

	public byte[][][] field() {
		return field;
	}

	@Override
	public Serializable getState() {
		return field;
	}

	@Override
	public Serializable getStateCopy() {
		return ArrayUtils.duplicate(field);
	}

	@Override
	public GameSystem setState(Serializable s) {
		field = (byte[][][]) s;
		return this;
	}

	@Override
	public GameSystem getFinalizedSystem() {
		return this;
	}
}
