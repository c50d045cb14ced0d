package com.taldedor.quantro.model.game;

import java.io.Serializable;

/**
 * The outcome of a game: the information of each player's game, and the full state of the first
 * (the local player's), from which that game can be resumed.
 */
public class GameResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final GameInformation[] infos;
	private final Serializable[] states;

	public GameResult(Game... games) {
		infos = new GameInformation[games.length];
		for (int i = 0; i < games.length; i++)
			infos[i] = (GameInformation) games[i].getState();
		Game g = games[0];
		Serializable[] others = g.getOtherStates();
		states = new Serializable[others.length + 3];
		states[0] = g.getState();
		states[1] = g.board.getStateCopy();
		states[2] = g.fallingCells.getStateCopy();
		System.arraycopy(others, 0, states, 3, others.length);
	}

	public GameInformation getGameInformation(int player) {
		return infos[player];
	}

	/**
	 * Puts the saved state into 'game', a new game of the same mode.
	 */
	public void restore(Game game) {
		game.setState(states[0]);
		game.board.setState(states[1]);
		game.fallingCells.setState(states[2]);
		Serializable[] others = new Serializable[states.length - 3];
		System.arraycopy(states, 3, others, 0, others.length);
		game.setOtherStates(others);
		game.refresh();
	}
}
