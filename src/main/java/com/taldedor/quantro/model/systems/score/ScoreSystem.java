package com.taldedor.quantro.model.systems.score;

import com.taldedor.quantro.core.CellRules;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.state.StatelessSystem;


/**
 * Scores each clear into the game information: the points for the number of rows cleared at
 * once, times the level, times the clear's place in a chain (1 for a piece's own clear, 2 for
 * the first one that falling blocks make, and so on).
 */
public class ScoreSystem extends StatelessSystem {

	private final GameInformation info;
	private final int[] points;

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
}
