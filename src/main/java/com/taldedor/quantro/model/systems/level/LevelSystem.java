package com.taldedor.quantro.model.systems.level;

import com.taldedor.quantro.core.CellRules;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.state.StatelessSystem;


/**
 * Counts cleared rows into the game information and raises its level by one for each
 * 'rowsPerLevel' of them, up to 'maxLevel'.
 */
public class LevelSystem extends StatelessSystem {

	private final GameInformation info;
	private final int rowsPerLevel;
	private final int maxLevel;

	public LevelSystem(GameInformation info, CellRules rules, int rowsPerLevel, int maxLevel) {
		this.info = info;
		this.rowsPerLevel = Math.max(1, rowsPerLevel);
		this.maxLevel = maxLevel;
	}

	/**
	 * @return whether the level rose
	 */
	public boolean onLinesCleared(int rows) {
		info.clears += rows;
		int level = Math.min(maxLevel, info.firstLevel + info.clears / rowsPerLevel);
		if (level <= info.level)
			return false;
		info.level = level;
		return true;
	}
}
