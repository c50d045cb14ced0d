package com.taldedor.quantro.model.systems.attack;

import com.taldedor.quantro.core.CellRules;
import com.taldedor.quantro.model.game.GameInformation;
import com.taldedor.quantro.model.state.GameSystem;

import java.io.Serializable;

/**
 * Counts the rows a multiplayer game sends to its opponents: each clear of n rows at once sends
 * n - 1, until they are taken.
 */
public class AttackSystem implements GameSystem {

	private int[] outgoing = new int[1];

	public AttackSystem(GameInformation info, CellRules rules) {
	}

	public void onLinesCleared(int rows) {
		if (rows > 1)
			outgoing[0] += rows - 1;
	}

	/**
	 * Returns the rows to send and forgets them.
	 */
	public int takeOutgoing() {
		int rows = outgoing[0];
		outgoing[0] = 0;
		return rows;
	}

	@Override
	public Serializable getState() {
		return outgoing;
	}

	@Override
	public GameSystem setState(Serializable s) {
		outgoing = (int[]) s;
		return this;
	}

	@Override
	public GameSystem getFinalizedSystem() {
		return this;
	}
}
