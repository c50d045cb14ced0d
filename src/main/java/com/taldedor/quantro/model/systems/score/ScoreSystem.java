package com.taldedor.quantro.model.systems.score;

import com.taldedor.quantro.core.CellRules;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.state.EmptyState;
import com.taldedor.quantro.model.state.GameSystem;

import java.io.Serializable;

/**
 * Scores each clear into the game information: the points for the number of rows cleared at
 * once, times the level, times the clear's place in a chain (1 for a piece's own clear, 2 for
 * the first one that falling blocks make, and so on).
 */
public class ScoreSystem implements GameSystem {

	private final GameInformation info;
	private final int[] points;
	private EmptyState state = new EmptyState();

	/**
	 * @param points the points for 0, 1, 2, ... rows at once; more rows score as the last entry
	 */
	public ScoreSystem(GameInformation info, CellRules rules, int[] points) {
		this.info = info;
		this.points = points;
	}

	public void onLinesCleared(int rows, int chain) {
		info.score += (long) points[Math.min(rows, points.length - 1)] * info.level * chain;
	}

	@Override
	public Serializable getState() {
		return state;
	}

	@Override
	public GameSystem setState(Serializable s) {
		state = (EmptyState) s;
		return this;
	}

	@Override
	public GameSystem getFinalizedSystem() {
		return this;
	}
}
